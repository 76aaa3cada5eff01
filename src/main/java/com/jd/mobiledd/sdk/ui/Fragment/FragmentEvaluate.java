/*
 * Shows a bottom-anchored rating dialog in which the user taps one of five hearts, or a sixth
 * heart when the mode is 3, then may pick labels and type a comment before submitting. Picking a
 * level sets starLevel and reloads that level's labels from EvaluateLabelDao under evaluateKey.
 * The sixth level hides the labels and enables submit only once at least 10 trimmed characters are
 * typed. That rule is kept both on the heart click and in afterTextChanged. Submit hands the
 * level, chosen labels, text and chat message to the host activity through OnEvaluateSendListener,
 * then switches the dialog to a finished state. initData2 should run before the dialog is shown,
 * and the host activity must implement the listener interface.
 */
package com.jd.mobiledd.sdk.ui.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.db.dao.EvaluateLabelDao;
import com.jd.mobiledd.sdk.ui.widget.FloatLayout;
import com.jd.mobiledd.sdk.utils.DialogUtils;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.NetworkUtil;
import com.jd.mobiledd.sdk.utils.ScreenUtils;
import com.jd.mobiledd.sdk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class FragmentEvaluate extends DialogFragment
        implements TextWatcher, View.OnClickListener {
    public static final String TAG = FragmentEvaluate.class.getName();
    /**
     * Set from the host activity in onAttach and cleared in onDetach and by the delete button;
     * submit calls it only while it is non-null, so clearing it stops any send.
     */
    private OnEvaluateSendListener listener;
    //评论文本输入框
    EditText editText;
    //页面布局
    RelativeLayout evaluateLayout;

    private FloatLayout labelLayout;
    private TextView detailText;
    Handler handler = new EvaluateHandler(this);
    /**
     * Stays null until a heart is tapped; afterTextChanged compares it with the star_six string to
     * decide whether the 10-character rule applies.
     */
    private String starLevel;
    /**
     * Cleared on every level load and when level six is picked, so it only ever holds labels from
     * the level currently shown; submit reads it to build selectedLabels.
     */
    final ArrayList<String> selectedLabelList = new ArrayList<String>();
    /**
     * Only assigned on submit when at least one label is selected, so the listener gets null
     * rather than an empty array when none are chosen.
     */
    private String[] selectedLabels;
    private ChatMessage chatMessage;
    private ScrollView scrollView;
    private TextView editTips;

    private TextView submitButton;
    private TextView centerText;
    private ImageView heartOne;

    private ImageView heartTwo;

    private ImageView heartThree;
    private ImageView heartFour;
    private ImageView heartFive;
    private ImageView heartSix;
    private ImageView centerImage;
    private Dialog dialog;
    private LinearLayout checkLayout;
    private ImageView deleteButton;
    /**
     * A value of 3 makes the sixth heart visible; getInt's default of 0 applies when the arguments
     * lack the key.
     */
    private int evaluateMode;
    /**
     * Lookup key passed with the level label to EvaluateLabelDao when labels load.
     */
    private String evaluateKey;

    private String firstArg;

    private String secondArg;


    /**
     * Fragments are re-created by the framework through a public no-argument constructor, so state
     * has to come back from the arguments bundle rather than constructor parameters.
     */
    public FragmentEvaluate() {
        Logger.d(TAG, "------ FragmentEvaluate() ------>");
        Logger.d(TAG, "<------ FragmentEvaluate() ------");
    }

    /**
     * Only constructs the fragment; key, mode and chat message still have to be supplied through
     * initData2 afterwards.
     */
    public static FragmentEvaluate newInstance2() {
        Logger.d(TAG, "------ newInstance() ------>");

        FragmentEvaluate fragment = new FragmentEvaluate();

        Logger.d(TAG, "<------ newInstance() ------");
        return fragment;
    }

    /**
     * Call before the dialog is created. evaluateMode decides in onCreateDialog whether the sixth
     * heart shows, and evaluateKey and chatMessage are read when labels load and on submit. The key
     * and the mode are also kept in the arguments bundle, so a re-created dialog reads them back
     * in onCreate; chatMessage lives only in its field.
     */
    public final void initData2(String evaluateKey, int evaluateMode, ChatMessage chatMessage) {
        Logger.d(TAG, "------ initData() ------>");

        this.evaluateKey = evaluateKey;
        this.evaluateMode = evaluateMode;
        this.chatMessage = chatMessage;
        // The support library refuses setArguments once the fragment is active, so initData2 has
        // to run before the fragment is added.
        Bundle args = new Bundle();
        args.putString("evaluateKey", evaluateKey);
        args.putInt("evaluateMode", evaluateMode);
        setArguments(args);

        Logger.d(TAG, "<------ initData() ------");
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.d(TAG, "------ onAttach() ------>");

        super.onAttach(activity);

        // Fails fast at attach time: a host that does not implement OnEvaluateSendListener gets a
        // ClassCastException carrying its own name instead of a later failure on submit.
        try {
            listener = (OnEvaluateSendListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentEvaluateListener");
        }

        Logger.d(TAG, "<------ onAttach() ------");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "------ onCreate() ------>");

        super.onCreate(savedInstanceState);

        // Lets the back key dismiss the dialog; outside touches are handled separately in
        // onCreateDialog.
        setCancelable(true);

        // Arguments are null when initData2 was never called, and the fields then keep their
        // defaults: a null key and mode 0, which hides the sixth heart.
        if (this.getArguments() != null) {
            this.firstArg = this.getArguments().getString("param1");
            this.secondArg = this.getArguments().getString("param2");
            this.evaluateKey = this.getArguments().getString("evaluateKey");
            this.evaluateMode = this.getArguments().getInt("evaluateMode");
        }

        Logger.d(TAG, "<------ onCreate() ------");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(TAG, "------ onCreateView() ------>");

        //dialog走onCreateDialog方法,所以这里返回null
        View view = null;

        Logger.d(TAG, "<------ onCreateView() ------");
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Logger.d(TAG, "------ onCreateDialog() ------>");

        // The dialog is built from the evaluation layout, and every view lookup below runs against
        // the dialog rather than a fragment view, because onCreateView returns null.
        this.dialog = DialogUtils.createDialog(getActivity(), R.layout.jd_dongdong_sdk_eva_layout);
        this.dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // Pins the dialog to the bottom edge and stretches it to the full screen width.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ScreenUtils.getScreenWidth();
        window.setAttributes(layoutParams);
        // ADJUST_RESIZE shrinks the window when the keyboard opens so the comment box stays
        // visible; STATE_HIDDEN keeps the keyboard closed when the dialog first appears.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        this.scrollView = (ScrollView) dialog.findViewById(R.id.scroll);
        this.scrollView.setOnTouchListener(new ScrollTouchListener(this));
        this.evaluateLayout = (RelativeLayout) dialog.findViewById(R.id.evaluate_rl);
        this.checkLayout = (LinearLayout) dialog.findViewById(R.id.eva_check_lin);
        this.labelLayout = (FloatLayout) dialog.findViewById(R.id.flow_layout);
        this.deleteButton = (ImageView) dialog.findViewById(R.id.eva_del);
        this.heartOne = (ImageView) dialog.findViewById(R.id.eva_checkbox_one);
        this.heartTwo = (ImageView) dialog.findViewById(R.id.eva_checkbox_two);
        this.heartThree = (ImageView) dialog.findViewById(R.id.eva_checkbox_three);
        this.heartFour = (ImageView) dialog.findViewById(R.id.eva_checkbox_four);
        this.heartFive = (ImageView) dialog.findViewById(R.id.eva_checkbox_five);
        this.heartSix = (ImageView) dialog.findViewById(R.id.eva_checkbox_six);

        boolean endScene = false;
        // Only mode 3 shows the sixth heart; other modes use GONE rather than INVISIBLE, so the
        // row closes up around the five remaining hearts.
        if (this.evaluateMode == 3) {
            endScene = true;
        }

        if (endScene) {
            heartSix.setVisibility(View.VISIBLE);
        } else {
            heartSix.setVisibility(View.GONE);
        }

        this.detailText = (TextView) dialog.findViewById(R.id.eva_detail);
        this.centerImage = (ImageView) dialog.findViewById(R.id.image_eva_center);
        this.centerText = (TextView) dialog.findViewById(R.id.text_eva_center);
        this.submitButton = (TextView) dialog.findViewById(R.id.eva_button);
        this.editText = (EditText) dialog.findViewById(R.id.eva_edit);
        this.editTips = (TextView) dialog.findViewById(R.id.eva_edit_tips);
        // Every heart starts gray, and all hearts, the delete icon and the submit button route to
        // onClick, which tells them apart by view id.
        this.heartOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray_one);
        this.heartTwo.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray_two);
        this.heartThree.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray_three);
        this.heartFour.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray_four);
        this.heartFive.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray_five);
        this.heartSix.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray_six);
        this.deleteButton.setOnClickListener(this);
        this.heartOne.setOnClickListener(this);
        this.heartTwo.setOnClickListener(this);
        this.heartThree.setOnClickListener(this);
        this.heartFour.setOnClickListener(this);
        this.heartFive.setOnClickListener(this);
        this.heartSix.setOnClickListener(this);
        this.submitButton.setOnClickListener(this);
        // The watcher keeps the tip and the submit button in step with the typed length while
        // level six is selected.
        this.editText.addTextChangedListener(this);
        this.editText.setOnClickListener(new EditClickListener(this));

        Logger.d(TAG, "<------ onCreateDialog() ------");
        return this.dialog;
    }

    /**
     * Clears the old label views and selection before the lookup, so switching levels never keeps
     * labels from the previous one. The DAO returns a comma-separated string: "a,b,c" yields three
     * label views, while a null or empty string leaves the layout empty. Any exception is only
     * logged, leaving whatever views were already added.
     */
    private void loadLabels(String levelLabel, ViewGroup labelLayout) {
        try {
            labelLayout.removeAllViews();
            this.selectedLabelList.clear();

            String labelString = EvaluateLabelDao.getInst().findEvaLabel(evaluateKey, levelLabel);

            if (!TextUtils.isEmpty(labelString)) {
                // String.split drops trailing empty entries, so "a,b," gives two labels, not
                // three.
                String[] labels = labelString.split(",");

                // One flag per label, all starting false, shared by every label listener from this
                // load; each listener also gets its own index into it.
                final boolean[] mCategoryFlag = new boolean[labels.length];

                for (int i = 0; i < labels.length; i++) {
                    // Inflated against the parent for its layout params but with attachToRoot
                    // false, so each label is attached only once, by the explicit addView below.
                    LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.jd_dongdong_sdk_chat_eva_text, labelLayout, false);

                    final TextView textView = (TextView) linearLayout.findViewById(R.id.eva_text);
                    textView.setText(labels[i]);

                    textView.setOnClickListener(new LabelClickListener(
                            this,
                            mCategoryFlag,
                            i,
                            textView,
                            labels));
                    labelLayout.addView(linearLayout);
                }
            }
        } catch (Exception e) {
            Logger.eWithThrowable(TAG, "------ Exception: ", e);
        }
    }

    @Override
    public void onClick(View view) {
        // The listener is dropped before dismissing, so closing through the delete icon never
        // sends an evaluation; dismissAllowingStateLoss still works after the activity has saved
        // its state.
        if (view.getId() == R.id.eva_del) {
            Logger.d(TAG, "------ onAttachListener() ------>");
            if (this.listener != null) {
                this.listener = null;
            }
            Logger.d(TAG, "<------ onAttachListener() ------");
            dismissAllowingStateLoss();
        } else if (view.getId() == R.id.eva_checkbox_one) {
            this.starLevel = getString(R.string.star_one);
            this.labelLayout.setVisibility(View.VISIBLE);
            this.centerImage.setVisibility(View.GONE);
            this.centerText.setVisibility(View.GONE);
            this.submitButton.setEnabled(true);
            this.loadLabels(getString(R.string.label_one), this.labelLayout);
            this.heartOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
            this.heartTwo.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray_two);
            this.heartThree.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray_three);
            this.heartFour.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray_four);
            this.heartFive.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray_five);
            this.heartSix.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray_six);
            this.detailText.setText(R.string.star_tip_one);
            this.editTips.setVisibility(View.GONE);
        } else if (view.getId() == R.id.eva_checkbox_two) {
            this.starLevel = getString(R.string.star_two);
            this.labelLayout.setVisibility(View.VISIBLE);
            this.centerImage.setVisibility(View.GONE);
            this.centerText.setVisibility(View.GONE);
            this.submitButton.setEnabled(true);
            this.loadLabels(getString(R.string.label_two), this.labelLayout);
            this.heartOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
            this.heartTwo.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
            this.heartThree.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray_three);
            this.heartFour.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray_four);
            this.heartFive.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray_five);
            this.heartSix.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray_six);
            this.detailText.setText(R.string.star_tip_two);
            this.editTips.setVisibility(View.GONE);
        } else if (view.getId() == R.id.eva_checkbox_three) {
            this.starLevel = getString(R.string.star_three);
            this.labelLayout.setVisibility(View.VISIBLE);
            this.centerImage.setVisibility(View.GONE);
            this.centerText.setVisibility(View.GONE);
            this.submitButton.setEnabled(true);
            this.loadLabels(getString(R.string.label_three), this.labelLayout);
            this.heartOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
            this.heartTwo.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
            this.heartThree.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
            this.heartFour.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray_four);
            this.heartFive.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray_five);
            this.heartSix.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray_six);
            this.detailText.setText(R.string.star_tip_three);
            this.editTips.setVisibility(View.GONE);
        } else if (view.getId() == R.id.eva_checkbox_four) {
            this.starLevel = getString(R.string.star_four);
            this.labelLayout.setVisibility(View.VISIBLE);
            this.centerImage.setVisibility(View.GONE);
            this.centerText.setVisibility(View.GONE);
            this.submitButton.setEnabled(true);
            this.loadLabels(getString(R.string.label_four), this.labelLayout);
            this.heartOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
            this.heartTwo.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
            this.heartThree.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
            this.heartFour.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
            this.heartFive.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray_five);
            this.heartSix.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray_six);
            this.detailText.setText(R.string.star_tip_four);
            this.editTips.setVisibility(View.GONE);
        } else if (view.getId() == R.id.eva_checkbox_five) {
            this.starLevel = getString(R.string.star_five);
            this.labelLayout.setVisibility(View.VISIBLE);
            this.centerImage.setVisibility(View.GONE);
            this.centerText.setVisibility(View.GONE);
            this.submitButton.setEnabled(true);
            this.loadLabels(getString(R.string.label_five), this.labelLayout);
            this.heartOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
            this.heartTwo.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
            this.heartThree.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
            this.heartFour.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
            this.heartFive.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
            this.heartSix.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray_six);
            this.detailText.setText(R.string.star_tip_five);
            this.editTips.setVisibility(View.GONE);
        } else if (view.getId() == R.id.eva_checkbox_six) {
            this.starLevel = getString(R.string.star_six);
            this.labelLayout.setVisibility(View.GONE);
            this.selectedLabelList.clear();
            this.centerImage.setVisibility(View.VISIBLE);
            this.centerText.setVisibility(View.VISIBLE);
            // A newline is passed as the format argument, so the message breaks where the string
            // resource places its placeholder.
            this.centerText.setText(getString(R.string.star_msg_six, "\n"));
            this.submitButton.setEnabled(false);
            this.heartOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
            this.heartTwo.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
            this.heartThree.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
            this.heartFour.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
            this.heartFive.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
            this.heartSix.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_on_six);
            this.detailText.setText(R.string.star_tip_six);
            // Text may already be typed before level six is picked, so the same 10-character
            // threshold used by afterTextChanged is checked here once: 12 trimmed characters
            // enable submit at once, while 4 show the tip and keep it disabled.
            if (this.editText.getText().toString().trim().length() >= 10) {
                this.editTips.setVisibility(View.GONE);
                this.submitButton.setEnabled(true);
            } else {
                this.editTips.setVisibility(View.VISIBLE);
                this.submitButton.setEnabled(false);
            }
        } else if (view.getId() == R.id.eva_button) {
            // With no network only a toast is shown, and the dialog stays in its rating state so
            // the user can retry.
            if (!NetworkUtil.isNetworkAvailable()) {
                ToastUtil.showShort(R.string.net_interupter);
                return;
            }

            if (this == null) {
                return;
            }

            if (this.selectedLabelList != null && !this.selectedLabelList.isEmpty()) {
                String labels = new String();

                String label;
                // Joins the selected labels with a trailing comma each, then cuts at the last
                // comma and splits again: ["fast","kind"] becomes "fast,kind," then "fast,kind",
                // and then {"fast","kind"}.
                for (Iterator iterator = this.selectedLabelList.iterator(); iterator.hasNext(); labels = labels.concat(label + ",")) {
                    label = (String) iterator.next();
                }

                this.selectedLabels = labels.substring(0, labels.lastIndexOf(",")).split(",");
            }

            String star = this.starLevel;
            String[] labels1 = this.selectedLabels;

            // Trimmed text, which may be empty for levels one to five since those levels set no
            // minimum.
            String evaluate = this.editText.getText().toString().trim();
            ChatMessage mess = this.chatMessage;

            Logger.d(TAG, "------ onSendEvent() ------>");

            if (this.listener != null) {
                this.listener.onSendEvaluate(star, labels1, evaluate, mess);
            }

            Logger.d(TAG, "<------ onSendEvent() ------");

            // After sending, the dialog stays open in a finished state: the hearts row, detail
            // text, labels, input and submit button are hidden, and the done image and message are
            // shown in their place.
            this.checkLayout.setVisibility(View.GONE);
            this.detailText.setVisibility(View.GONE);
            this.labelLayout.setVisibility(View.GONE);
            this.centerImage.setVisibility(View.VISIBLE);
            this.centerImage.setImageResource(R.drawable.jd_dongdong_sdk_evaed_img);
            this.centerText.setVisibility(View.VISIBLE);
            this.centerText.setText(getString(R.string.msg_evaed));
            this.editText.setVisibility(View.GONE);
            this.submitButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.d(TAG, "------ onActivityCreated() ------>");

        super.onActivityCreated(savedInstanceState);

        Logger.d(TAG, "<------ onActivityCreated() ------");
    }

    @Override
    public void onStart() {
        Logger.d(TAG, "------ onStart() ------>");

        super.onStart();

        Logger.d(TAG, "<------ onStart() ------");
    }

    @Override
    public void onResume() {
        Logger.d(TAG, "------ onResume() ------>");

        super.onResume();

        Logger.d(TAG, "<------ onResume() ------");
    }

    @Override
    public void onPause() {
        Logger.d(TAG, "------ onPause() ------>");

        super.onPause();

        Logger.d(TAG, "<------ onPause() ------");
    }

    @Override
    public void onStop() {
        Logger.d(TAG, "------ onStop() ------>");

        super.onStop();

        Logger.d(TAG, "<------ onStop() ------");
    }

    @Override
    public void onDestroyView() {
        Logger.d(TAG, "------ onDestroyView() ------>");

        super.onDestroyView();

        Logger.d(TAG, "<------ onDestroyView() ------");
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "------ onDestroy() ------>");

        super.onDestroy();

        Logger.d(TAG, "<------ onDestroy() ------");
    }

    @Override
    public void onDetach() {
        Logger.d(TAG, "------ onDetach() ------>");

        super.onDetach();
        // Dropping the listener keeps a detached fragment from calling back into an activity that
        // no longer hosts it.
        this.listener = null;

        Logger.d(TAG, "<------ onDetach() ------");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Remaining characters needed to reach 10: "hello" gives 5. The value goes negative for
        // longer text, but it is only shown while the length is under 10.
        int diff = 10 - s.toString().trim().length();
        // The 10-character rule applies only while level six is selected; the comparison goes
        // through getString, so it matches whatever the star_six resource holds.
        if (!TextUtils.isEmpty(this.starLevel) && this.starLevel.equals(this.getString(R.string.star_six))) {
            if (s.toString().trim().length() >= 10) {
                this.editTips.setVisibility(View.GONE);
                this.submitButton.setEnabled(true);
            } else if (s.toString().trim().length() > 0 && s.toString().trim().length() < 10) {
                this.editTips.setVisibility(View.VISIBLE);
                this.editTips.setText(this.getString(R.string.eva_edit_tips, new Object[]{String.valueOf(diff)}));
                this.submitButton.setEnabled(false);
            } else {
                this.editTips.setVisibility(View.GONE);
                this.submitButton.setEnabled(false);
            }
        } else {
            // For other levels the tip text is refreshed but kept hidden, and the submit button is
            // left as the heart click set it.
            this.editTips.setText(this.getString(R.string.eva_edit_tips, new Object[]{String.valueOf(diff)}));
            this.editTips.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the level string, labels (null when none were selected), trimmed comment and chat
     * message; it is called on the main thread from the submit click.
     */
    public interface OnEvaluateSendListener {
        void onSendEvaluate(String star, String[] labels, String evaluate, ChatMessage message);
    }
}
