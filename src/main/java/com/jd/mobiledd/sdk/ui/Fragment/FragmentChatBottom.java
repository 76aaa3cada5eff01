package com.jd.mobiledd.sdk.ui.Fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.mobiledd.sdk.BaseApplication;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.ThreadPool.DBTaskExecutor;
import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.message.EnumMessageSendStatus;
import com.jd.mobiledd.sdk.ui.activity.ActivityCameraPreview;
import com.jd.mobiledd.sdk.ui.activity.ActivityChatting;
import com.jd.mobiledd.sdk.ui.activity.ActivityPictureGallery;
import com.jd.mobiledd.sdk.ui.adapter.SmileyPageAdapter;
import com.jd.mobiledd.sdk.ui.audio.AudioButton;
import com.jd.mobiledd.sdk.ui.widget.EditeTextWithPastSmily;
import com.jd.mobiledd.sdk.utils.DialogUtils;
import com.jd.mobiledd.sdk.utils.FileUtils2;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.MtaTracker;
import com.jd.mobiledd.sdk.utils.PermissionsUtil;
import com.jd.mobiledd.sdk.utils.PreferenceUtil;
import com.jd.mobiledd.sdk.utils.ScreenUtils;
import com.jd.mobiledd.sdk.utils.SmileyManager;
import com.jd.mobiledd.sdk.utils.ToastUtil;
import com.jd.mobiledd.sdk.utils.ViewUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements View.OnClickListener so that the send, smiley and tool buttons and all four
 * tool-panel buttons report to the single onClick method.
 */
public class FragmentChatBottom extends Fragment implements View.OnClickListener {

    /**
     * The full class name serves as the log tag and is also passed as a tracking argument to
     * MtaTracker.sendClickData.
     */
    static final String LOG_TAG = FragmentChatBottom.class.getName();
    private String firstArg;
    private String secondArg;
    AudioButton audioButton;
    /**
     * Holds the activity only when it implements AttachHost, so it stays null for other hosts;
     * onDetach clears it.
     */
    private AttachHost hostActivity;
    /**
     * Set through setSessionInfo and passed as the last argument of every MtaTracker click event.
     */
    private String pageTag;
    private LinearLayout textLayout;
    ViewPager smileyPager;
    private LinearLayout smileyLayout;
    /**
     * Starts as an empty list in onActivityCreated and is given to SmileyPageAdapter together with
     * smileyLayout.
     */
    ArrayList<ImageView> smileyImageViews;
    private SmileyPageAdapter smileyAdapter;
    /**
     * True while the smiley panel is visible. showKeyBoard2 and hideKeyBoard2 read it to pick the
     * drawable for the smiley button.
     */
    public boolean smileyShown = false;
    /**
     * True while audioButton replaces the text field. The mic action flips between showMic2 and
     * hideMic2 depending on this flag.
     */
    boolean micMode = false;
    boolean keyboardShown = false;
    /**
     * True while the tool panel is visible. Only showToolPanelUI sets it and only hideToolPanel
     * clears it.
     */
    public boolean toolPanelShown = false;
    EditeTextWithPastSmily inputEditText;
    Button sendButton;
    ImageButton smileyButton;
    ImageButton toolButton;
    View smileyPanel;
    LinearLayout toolPanel;
    SmileyManager smileyManager;
    /**
     * Key of the chat session. onResume uses it to look up the draft, so setSessionInfo must run
     * before the fragment resumes.
     */
    String sessionKey;
    /**
     * Stays null until setStateListener is called.
     */
    UiStateListener stateListener = null;
    private TextView cameraButton;
    private TextView pictureButton;
    private TextView micButton;
    private View bottomBarView;

    /**
     * Opens the smiley panel so its height matches the soft keyboard. With a saved
     * "softInputHeight" of 800 and a current keyboard height of 760, the pref becomes 760 and the
     * panel is 760 pixels tall. With a current height of 0, the saved 800 is kept. With nothing
     * saved and no keyboard height, the panel falls back to 300dp.
     */
    static void showSmileyUI(FragmentChatBottom bottom) {
        Logger.d(LOG_TAG, "------ showSmileyUI() ------>");
        // Before onCreateView has run, these views are null, so nothing changes, including
        // smileyShown.
        if (bottom.smileyPanel != null && bottom.smileyPager != null && bottom.smileyButton != null) {
            bottom.smileyShown = true;
            bottom.smileyPanel.setVisibility(View.VISIBLE);
            // While the panel is open the smiley button takes the text-button drawable.
            // hideSmileyPanel puts the smiley drawable back.
            bottom.smileyButton.setBackgroundResource(R.drawable.jd_dongdong_sdk_bottom_bar_text_btn_seletor);
            ViewGroup.LayoutParams panelParams = bottom.smileyPanel.getLayoutParams();
            //表情面板高度与软键盘高度一致，保存的高度不同时更新
            int savedHeight = PreferenceUtil.getInt("softInputHeight", 0);
            if (savedHeight > 0) {
                // The cast requires the host to be ActivityChatting.
                int currentHeight = ((ActivityChatting) bottom.getActivity()).getSoftInputHeight2();
                // The pref is rewritten only when a positive height differs from the saved one, so
                // a closed keyboard (height 0) never erases a known height.
                if (currentHeight > 0 && currentHeight != savedHeight) {
                    PreferenceUtil.putInt("softInputHeight", currentHeight);
                } else {
                    currentHeight = savedHeight;
                }
                panelParams.height = currentHeight;
            } else {
                // When no height was saved, a positive current height is used for this call but
                // not stored in the pref.
                panelParams.height = ((ActivityChatting) bottom.getActivity()).getSoftInputHeight2();
                if (panelParams.height <= 0) {
                    panelParams.height = ScreenUtils.dip2px(300.0F);
                }
            }
            bottom.smileyPanel.setLayoutParams(panelParams);
            ViewGroup.LayoutParams pagerParams = bottom.smileyPager.getLayoutParams();
            // The pager is 35dp shorter than the panel, which leaves that strip of the panel
            // outside the pager.
            pagerParams.height = panelParams.height - ScreenUtils.dip2px(35.0F);
            bottom.smileyPager.setLayoutParams(pagerParams);
        }
        Logger.d(LOG_TAG, "<------ showSmileyUI() ------");
    }

    /**
     * Only toolPanel is checked for null. toolButton is found in onCreateView in the same pass, so
     * both exist once the view is inflated.
     */
    static void showToolPanelUI(FragmentChatBottom bottom) {
        Logger.d(LOG_TAG, "------ showToolPanelUI() ------>");
        Logger.d(LOG_TAG, "<------ showToolPanelUI() ------");
        if (bottom.toolPanel != null) {
            bottom.toolPanel.setVisibility(View.VISIBLE);
            bottom.toolButton.setBackgroundResource(R.drawable.jd_dongdong_sdk_bottom_bar_tool_btn_seletor);
            bottom.toolPanelShown = true;
        }
    }

    /**
     * Sets only the flag and does not open the keyboard. It always returns true.
     */
    static boolean markKeyboardShown(FragmentChatBottom bottom) {
        bottom.keyboardShown = true;
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.d(LOG_TAG, "------ onAttach() ------>");
        super.onAttach(activity);
        // Any other activity is accepted as host, and hostActivity then stays null.
        if (activity instanceof AttachHost) {
            hostActivity = (AttachHost) activity;
        }
        Logger.d(LOG_TAG, "<------ onAttach() ------");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG, "------ onCreate() ------>");
        super.onCreate(savedInstanceState);
        // Arguments are optional. Without them both fields stay null.
        if (getArguments() != null) {
            firstArg = getArguments().getString("param1");
            secondArg = getArguments().getString("param2");
        }
        Logger.d(LOG_TAG, "<------ onCreate() ------");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.d(LOG_TAG, "------ onCreateView() ------>");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.jd_dongdong_sdk_fragment_chat_bottom, container, false);

        Logger.d(LOG_TAG, "------ initView() ------>");
        // bottomBarView is looked up here but is not read again anywhere in this class.
        bottomBarView = view.findViewById(R.id.jd_dongdong_sdk_rl_bottom_bar);

        //发送按钮
        sendButton = (Button) view.findViewById(R.id.jd_dongdong_sdk_bottom_bar_send_btn);
        // A click on the send button goes to onClick, which sends the text and then clears the
        // field.
        sendButton.setOnClickListener(this);

        //输入框和相关控件
        textLayout = (LinearLayout) view.findViewById(R.id.jd_dongdong_sdk_bottom_text_ll);
        inputEditText = (EditeTextWithPastSmily) view
                .findViewById(R.id.jd_dongdong_sdk_bottom_bar_et);
        // Both helpers receive this fragment. The text watcher is attached after inflation, so it
        // sees every later edit, including the draft restored in onResume.
        inputEditText.setOnClickListener(new AutoScrollClickListener(this));
        inputEditText.addTextChangedListener(new ChatInputTextWatcher(this));
        smileyButton = (ImageButton) view.findViewById(R.id.jd_dongdong_sdk_bottom_bar_smily_btn);
        smileyButton.setOnClickListener(this);

        //表情面板
        smileyPanel = view.findViewById(R.id.jd_dongdong_sdk_ll_chat_smiley);
        // The smiley panel starts hidden. Only showSmileyUI makes it visible again.
        smileyPanel.setVisibility(View.GONE);
        smileyPager = (ViewPager) view.findViewById(R.id.jd_dongdong_sdk_smiley_vp);
        smileyLayout = (LinearLayout) view.findViewById(R.id.jd_dongdong_sdk_smiley_ll);

        //其他选项按钮（照片，相机，发表）
        toolButton = (ImageButton) view.findViewById(R.id.jd_dongdong_sdk_bottom_bar_tool_btn);
        toolButton.setOnClickListener(this);

        //判断哪个按钮显示出来
        sendButton.setVisibility(View.GONE);
        // By default the tool button shows and the send button is hidden. The check below
        // overrides this when the field already holds text.
        toolButton.setVisibility(View.VISIBLE);

        // Text made only of whitespace counts as empty. In that case the tool button stays and the
        // send button is hidden.
        if (inputEditText.getText() != null && TextUtils.isEmpty(inputEditText.getText()
                .toString().trim())) {
            toolButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        } else {
            toolButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        }

        //其他选项面板，（照片，相机，发表）
        toolPanel = (LinearLayout) view.findViewById(R.id.jd_dongdong_sdk_ll_chat_tool_panel);
        cameraButton = (TextView) view.findViewById(R.id.jd_dongdong_sdk_tool_camera_btn);
        cameraButton.setOnClickListener(this);
        pictureButton = (TextView) view.findViewById(R.id.jd_dongdong_sdk_tool_picture_btn);
        pictureButton.setOnClickListener(this);
        // The comment button's clicks also go to onClick, which closes both panels and forwards
        // the click to ActivityChatting.
        cameraButton = (TextView) view.findViewById(R.id.jd_dongdong_sdk_tool_comment_btn);
        cameraButton.setOnClickListener(this);
        micButton = (TextView) view.findViewById(R.id.jd_dongdong_sdk_tool_mic_btn);
        micButton.setOnClickListener(this);

        audioButton = (AudioButton) view.findViewById(R.id.jd_dongdong_sdk_bottom_bar_audio_btn);
        // Record events from audioButton go to AudioRecordCallback, which holds this fragment.
        audioButton.setAudioRecordListener(new AudioRecordCallback(this));

        Logger.d(LOG_TAG, "<------ initView() ------");

        Logger.d(LOG_TAG, "<------ onCreateView() ------");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.d(LOG_TAG, "------ onActivityCreated() ------>");
        super.onActivityCreated(savedInstanceState);
        Logger.d(LOG_TAG, "------ initSmileyData() ------>");
        // Runs after onCreateView, so smileyPager and smileyLayout are already set here.
        smileyManager = SmileyManager.getInstance();
        smileyPager.setVisibility(View.VISIBLE);
        smileyLayout.setVisibility(View.VISIBLE);
        smileyImageViews = new ArrayList<ImageView>();
        if (smileyManager == null) {
            smileyManager = SmileyManager.getInstance();
        }
        // The adapter gets the default smiley set from SmileyManager, the layout smileyLayout and
        // the shared list smileyImageViews.
        smileyAdapter = new SmileyPageAdapter(getActivity(),
                smileyManager.getDefaultSmileys(), smileyLayout,
                smileyImageViews);
        smileyPager.setAdapter(smileyAdapter);
        // A smiley tap goes to SmileyPageSelectListener, and page changes go to
        // ChatPageChangeListener. Both receive this fragment.
        smileyAdapter.setOnSmileyClickListener(new SmileyPageSelectListener(this));
        smileyPager.addOnPageChangeListener(new ChatPageChangeListener(this));
        Logger.d(LOG_TAG, "<------ initSmileyData() ------");

        Logger.d(LOG_TAG, "<------ onActivityCreated() ------");
    }

    @Override
    public void onStart() {
        Logger.d(LOG_TAG, "------ onStart() ------>");
        super.onStart();
        Logger.d(LOG_TAG, "<------ onStart() ------");
    }

    @Override
    public void onResume() {
        Logger.d(LOG_TAG, "------ onResume() ------>");
        // Both panels are closed on every resume, so the bar comes back collapsed after the
        // camera, gallery or preview screen closes.
        hideToolPanel();
        hideSmileyPanel();

        ChatMessageDao dao = ChatMessageDao.getInst();
        String pin = UserSession.getInstance().pin;
        // The draft is looked up by user pin, session key and the MSG_DRAFT status value. A null
        // sessionKey is passed through unchanged.
        int status = EnumMessageSendStatus.MSG_DRAFT.value();

        //获取草稿
        String draftText = dao.getRecentChatMsgDraft(pin, sessionKey, status);
        // A null or empty draft leaves the field untouched.
        if (!TextUtils.isEmpty(draftText)) {
            // Smiley spans are rebuilt from the stored text, and the cursor moves to the end.
            // After 500 ms ChatBottomRefreshRunnable runs on the field's handler.
            inputEditText.setText(SmileyManager.getInstance().addSmileySpans(draftText));
            inputEditText.setSelection(inputEditText.getText().length());
            inputEditText.postDelayed(new ChatBottomRefreshRunnable(this), 500);
        }
        super.onResume();
        Logger.d(LOG_TAG, "<------ onResume() ------");

    }

    @Override
    public void onPause() {
        Logger.d(LOG_TAG, "------ onPause() ------>");

        //保存草稿
        DBTaskExecutor.getInstance().execute(new DraftSaveRunnable(this));
        super.onPause();
        Logger.d(LOG_TAG, "<------ onPause() ------");
    }

    @Override
    public void onStop() {
        Logger.d(LOG_TAG, "------ onStop() ------>");
        super.onStop();
        Logger.d(LOG_TAG, "<------ onStop() ------");
    }

    @Override
    public void onDestroyView() {
        Logger.d(LOG_TAG, "------ onDestroyView() ------>");
        super.onDestroyView();
        Logger.d(LOG_TAG, "<------ onDestroyView() ------");
    }

    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG, "------ onDestroy() ------>");
        super.onDestroy();
        Logger.d(LOG_TAG, "<------ onDestroy() ------");
    }

    @Override
    public void onDetach() {
        Logger.d(LOG_TAG, "------ onDetach() ------>");
        super.onDetach();
        // Cleared after super.onDetach, so hostActivity never points to a detached activity.
        hostActivity = null;
        Logger.d(LOG_TAG, "<------ onDetach() ------");
    }

    @Override
    public void onClick(View v) {
        Logger.d(LOG_TAG, "------ onClick() ------>");
        // Clicks after detaching are ignored, because the branches below cast getActivity() or
        // start activities from it.
        if (getActivity() == null) {
            return;
        }
        int i = v.getId();
        if (i == R.id.jd_dongdong_sdk_bottom_bar_send_btn) {
            // Whitespace-only input is not sent. Otherwise the untrimmed text is sent with type
            // "text" and three null extras, and the field is emptied.
            if (inputEditText.getText() != null && !TextUtils.isEmpty(inputEditText.getText().toString().trim())) {
                ((ActivityChatting) getActivity()).sendText("text", inputEditText.getText().toString(), null, null, null);
                inputEditText.setText("");
            }
            // The tool panel closes even when nothing was sent.
            hideToolPanel();

        } else if (i == R.id.jd_dongdong_sdk_bottom_bar_smily_btn) {

            //自动滚动屏幕
            v.postDelayed(new ChatBottomLayoutRunnable(this, v), 100);
            // The smiley and tool branches post the same Intent on the default EventBus: tag
            // "auto_scroll_screen_tag" plus a bundle holding true under that key. Subscribers
            // match on the tag.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("auto_scroll_screen_tag", true);
            intent.putExtra("bundle", bundle);
            intent.putExtra("tag", "auto_scroll_screen_tag");
            EventBus.getDefault().post(intent);

        } else if (i == R.id.jd_dongdong_sdk_bottom_bar_tool_btn) {
            // The keyboard is hidden first, and ChatBottomHideRunnable runs 100 ms later, after
            // the keyboard hide has started.
            hideKeyBoard2(v);
            v.postDelayed(new ChatBottomHideRunnable(this), 100);
            //自动滚动屏幕
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("auto_scroll_screen_tag", true);
            intent.putExtra("bundle", bundle);
            intent.putExtra("tag", "auto_scroll_screen_tag");
            EventBus.getDefault().post(intent);
        } else if (i == R.id.jd_dongdong_sdk_tool_camera_btn) {
            if (PermissionsUtil.getInstance().isOverMarshmallow()) {
                //1.当前的permission授权的情况
                PermissionsUtil.getInstance().setOnPermissionGrantedListener(new PermissionGrantedCallbackCamera(this));
                boolean isCameraPermission = PermissionsUtil.getInstance().hasPermission(getActivity(), Manifest.permission.CAMERA);
                boolean isWriteExternalPermission = PermissionsUtil.getInstance().hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                String permissions[] = null;
                // If only camera is granted, only storage is requested. If only storage is
                // granted, only camera is requested. If both or neither are granted, both are
                // requested. Request code 2 matches case 2 in onRequestPermissionsResult.
                if (isCameraPermission || isWriteExternalPermission) {
                    if (isCameraPermission && !isWriteExternalPermission) {
                        permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    } else if (!isCameraPermission && isWriteExternalPermission) {
                        permissions = new String[]{Manifest.permission.CAMERA};
                    } else {
                        permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    }
                } else {
                    //都没被授权
                    permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                }
                PermissionsUtil.getInstance().requestPermissions(getActivity(), permissions, 2, this);
            } else {
                // On older platforms the camera opens directly, without any permission step.
                openCamera();
            }
                    /* MTA统计*/
            MtaTracker.sendClickData(BaseApplication.getInstance().getApplicationContext(), getString(R.string.session_input_photograph), LOG_TAG, getString(R.string.page_id_session), pageTag);
        } else if (i == R.id.jd_dongdong_sdk_tool_picture_btn) {
            if (PermissionsUtil.getInstance().isOverMarshmallow()) {
                //1.当前的permission授权的情况
                PermissionsUtil.getInstance().setOnPermissionGrantedListener(new PermissionGrantedOpenGallery(this));
                // Request code 1 matches case 1 in onRequestPermissionsResult, which opens the
                // gallery once storage is granted.
                PermissionsUtil.getInstance().requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, this);
            } else {
                // Request code 1 makes the gallery result arrive in case 1 of onActivityResult.
                startActivityForResult(new Intent(getActivity(), ActivityPictureGallery.class), 1);
            }
                    /* MTA统计*/
            MtaTracker.sendClickData(BaseApplication.getInstance().getApplicationContext(), getString(R.string.session_input_picture), LOG_TAG, getString(R.string.page_id_session), pageTag);
        } else if (i == R.id.jd_dongdong_sdk_tool_mic_btn) {

            if (PermissionsUtil.getInstance().isOverMarshmallow()) {
                //1.当前的permission授权的情况
                PermissionsUtil.getInstance().setOnPermissionGrantedListener(new PermissionGrantedAutoScroll(this, v));
                boolean isAudioPermission = PermissionsUtil.getInstance().hasPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
                boolean isWriteExternalPermission = PermissionsUtil.getInstance().hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                String permissions[] = null;
                // Builds the request list the same way as the camera branch, with RECORD_AUDIO in
                // place of CAMERA. It goes out under request code 10.
                if (isAudioPermission || isWriteExternalPermission) {
                    if (isAudioPermission && !isWriteExternalPermission) {
                        permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    } else if (!isAudioPermission && isWriteExternalPermission) {
                        permissions = new String[]{Manifest.permission.RECORD_AUDIO};
                    } else {
                        permissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    }
                } else {
                    //都没被授权
                    permissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                }
                PermissionsUtil.getInstance().requestPermissions(getActivity(), permissions, 10, this);
            } else {
                // Hides the keyboard and both panels, then toggles between voice and text input on
                // micMode. Case 10 of onRequestPermissionsResult repeats this sequence once
                // permission is granted.
                hideKeyBoard2(v);
                hideToolPanel();
                hideSmileyPanel();
                if (!micMode) {
                    showMic2();
                } else {
                    hideMic2();
                }
            }
                    /* MTA统计*/
            MtaTracker.sendClickData(BaseApplication.getInstance().getApplicationContext(), getString(R.string.session_input_voice), LOG_TAG, getString(R.string.page_id_session), pageTag);
        } else if (i == R.id.jd_dongdong_sdk_tool_comment_btn) {
            // Both panels close before the click is forwarded to ActivityChatting.onClick.
            hideToolPanel();
            hideSmileyPanel();
            ((ActivityChatting) getActivity()).onClick(v);
        }
        Logger.d(LOG_TAG, "<------ onClick() ------");
    }

    /** Optional interface of the host activity, picked up in onAttach(). */
    public interface AttachHost {
    }

    /**
     * Call before onResume so the draft lookup and tracking use this session.
     */
    public final void setSessionInfo(String key, String tag) {
        sessionKey = key;
        pageTag = tag;
    }

    /**
     * Does nothing before onCreateView has set smileyPanel. It restores the smiley drawable that
     * showSmileyUI swapped out.
     */
    public final void hideSmileyPanel() {
        Logger.d(LOG_TAG, "------ hideSmileyUI() ------>");
        if (smileyPanel != null) {
            smileyPanel.setVisibility(View.GONE);
            smileyButton.setBackgroundResource(R.drawable.jd_dongdong_sdk_bottom_bar_smily_btn_seletor);
            smileyShown = false;
        }
        Logger.d(LOG_TAG, "<------ hideSmileyUI() ------");
    }

    /**
     * Does nothing before onCreateView. It resets the tool button drawable and clears
     * toolPanelShown.
     */
    public final void hideToolPanel() {
        Logger.d(LOG_TAG, "------ hideToolPanelUI() ------>");
        if (toolPanel != null) {
            toolPanel.setVisibility(View.GONE);
            toolButton.setBackgroundResource(R.drawable.jd_dongdong_sdk_bottom_bar_tool_btn_seletor);
            toolPanelShown = false;
        }
        Logger.d(LOG_TAG, "<------ hideToolPanelUI() ------");
    }

    /**
     * Switches to voice input: the text field is hidden, the tool button replaces any send button,
     * audioButton appears, and the smiley button takes the text drawable. micMode becomes true
     * only if audioButton exists.
     */
    final void showMic2() {
        Logger.d(LOG_TAG, "------ showMic() ------>");
        if (textLayout != null) {
            textLayout.setVisibility(View.VISIBLE);
            inputEditText.setVisibility(View.GONE);


            //mic对应的文字和图
            //text默认为toolbutton样式
            sendButton.setVisibility(View.GONE);
            toolButton.setVisibility(View.VISIBLE);
        }

        if (audioButton != null) {
            audioButton.setVisibility(View.VISIBLE);

            smileyButton.setBackgroundResource(R.drawable.jd_dongdong_sdk_bottom_bar_text_btn_seletor);
            micMode = true;
        }
        Logger.d(LOG_TAG, "<------ showMic() ------");
    }

    /**
     * Switches back to text input and focuses the field. The send button returns only when the
     * field holds non-blank text; otherwise the tool button that showMic2 left visible stays.
     */
    final void hideMic2() {
        Logger.d(LOG_TAG, "------ hideMic() ------>");
        if (textLayout != null) {
            textLayout.setVisibility(View.VISIBLE);
            inputEditText.setVisibility(View.VISIBLE);
            inputEditText.requestFocus();
            inputEditText.setFocusable(true);
            if (inputEditText.getText() != null && !TextUtils.isEmpty(inputEditText.getText()
                    .toString().trim())) {
                toolButton.setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);
            }
        }
        if (audioButton != null) {
            audioButton.setVisibility(View.GONE);
            micMode = false;
        }

        Logger.d(LOG_TAG, "<------ hideMic() ------");
    }

    /**
     * Without a context no keyboard is requested, but the smiley drawable and keyboardShown are
     * still updated.
     */
    public final void showKeyBoard2() {
        Logger.d(LOG_TAG, "------ showKeyBoard() ------>");
        Context localContext = getContext(); //get context in fragment
        if (localContext != null) {
            InputMethodManager localInputMethodManager = (InputMethodManager) localContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The field takes focus first so the keyboard opens for it; an open keyboard stays
            // open.
            inputEditText.requestFocus();
            // The flag 0 asks for the keyboard without forcing it.
            localInputMethodManager.showSoftInput(inputEditText, 0);
        }
        // The smiley button keeps the text drawable while the smiley panel is open.
        if (smileyShown) {
            smileyButton.setBackgroundResource(R.drawable.jd_dongdong_sdk_bottom_bar_text_btn_seletor);
        } else {
            smileyButton.setBackgroundResource(R.drawable.jd_dongdong_sdk_bottom_bar_smily_btn_seletor);
        }

        keyboardShown = true;

        inputEditText.requestFocus();
        inputEditText.setFocusable(true);
        Logger.d(LOG_TAG, "<------ showKeyBoard() ------");

    }

    /**
     * ViewUtils hides the soft input for the given view. keyboardShown is then cleared even if no
     * keyboard was open.
     */
    public final void hideKeyBoard2(View v) {
        Logger.d(LOG_TAG, "------ hideKeyBoard() ------>");
        ViewUtils.hideSoftInput(getContext(), v);
        if (smileyShown) {
            smileyButton.setBackgroundResource(R.drawable.jd_dongdong_sdk_bottom_bar_text_btn_seletor);
        } else {
            smileyButton.setBackgroundResource(R.drawable.jd_dongdong_sdk_bottom_bar_smily_btn_seletor);
        }

        keyboardShown = false;

        Logger.d(LOG_TAG, "<------ hideKeyBoard() ------");
    }

    /**
     * Needs mounted external storage; otherwise a toast is shown. If FileUtils2 cannot create a
     * URI, the camera does not start.
     */
    public final void openCamera() {
        if (FileUtils2.isSdcardMounted()) {
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri = FileUtils2.createCameraUri();
            if (uri != null) {
                i.putExtra("return-data", true);
                // The capture app writes the photo to this URI. Case 2 of onActivityResult reads
                // it back through FileUtils2.getCameraUri rather than from the result Intent.
                i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                Logger.d(LOG_TAG, "sendFile + start camera path is ->" + uri.getPath());
                // Request code 2 routes the capture result to case 2 of onActivityResult.
                startActivityForResult(i, 2);
            }
        } else {
            ToastUtil.showShort(R.string.no_sdcard);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Empty permission or result arrays are ignored, so nothing is opened and no dialog
        // appears.
        if (permissions != null && permissions.length > 0 && grantResults != null && grantResults.length > 0) {
            String message = null;
            boolean toBeHandledFlag = false;
            switch (requestCode) {
                case 0:
                    // Only the first entry is checked. A grant does nothing; a denial either asks
                    // again with code 0 or shows the storage permission dialog.
                    if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //权限得到授权
                    } else {
                        //被拒绝
                        if (PermissionsUtil.getInstance().shouldShowRequestPermissionRationale(getActivity(), permissions)) {
                            //再次请求授予
                            PermissionsUtil.getInstance().requestPermissions(getActivity(), permissions, 0, this);
                        } else {
                            //提示开启
                            DialogUtils.showPermissionDialog(getActivity(), getString(R.string.permission_storage));
                        }
                    }
                    break;
                case 1:
                    // Collects the labels of denied permissions into message, joined with "、", and
                    // sets toBeHandledFlag whenever any denial is found.
                    for (int i = 0; i < permissions.length; i++) {
                        if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            if (!TextUtils.isEmpty(message)) {
                                message = message.concat("、").concat(getString(R.string.permission_storage));
                            } else {
                                message = getString(R.string.permission_storage);
                            }
                            toBeHandledFlag = true;
                        }
                    }
                    //进行事件处理
                    if (!toBeHandledFlag) {
                        // With storage granted, the gallery opens under request code 1, just as in
                        // the older-platform path of onClick.
                        startActivityForResult(new Intent(getActivity(), ActivityPictureGallery.class), 1);
                    } else {
                        //被拒绝
                        if (PermissionsUtil.getInstance().shouldShowRequestPermissionRationale(getActivity(), permissions)) {
                            //再次请求授予
                            PermissionsUtil.getInstance().requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, this);
                        } else {
                            //提示开启
                            DialogUtils.showPermissionDialog(getActivity(), message);
                        }
                    }
                    break;
                case 2:
                    // If both camera and storage are denied, message becomes the camera label, "、"
                    // and the storage label. Any single denial blocks openCamera.
                    for (int i = 0; i < permissions.length; i++) {
                        if (permissions[i].equals(Manifest.permission.CAMERA) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            if (!TextUtils.isEmpty(message)) {
                                message = message.concat("、").concat(getString(R.string.permission_camera));
                            } else {
                                message = getString(R.string.permission_camera);
                            }
                            toBeHandledFlag = true;
                        } else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            if (!TextUtils.isEmpty(message)) {
                                message = message.concat("、").concat(getString(R.string.permission_storage));
                            } else {
                                message = getString(R.string.permission_storage);
                            }
                            toBeHandledFlag = true;
                        }
                    }
                    //进行事件处理
                    if (!toBeHandledFlag) {
                        openCamera();
                    } else {
                        //被拒绝
                        if (PermissionsUtil.getInstance().shouldShowRequestPermissionRationale(getActivity(), permissions)) {
                            //再次请求授予
                            PermissionsUtil.getInstance().requestPermissions(getActivity(), permissions, 2, this);
                        } else {
                            //提示开启
                            DialogUtils.showPermissionDialog(getActivity(), message);
                        }
                    }
                    break;
                case 10:
                    // Same collection as case 2, for RECORD_AUDIO and storage.
                    for (int i = 0; i < permissions.length; i++) {
                        if (permissions[i].equals(Manifest.permission.RECORD_AUDIO) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            if (!TextUtils.isEmpty(message)) {
                                message = message.concat("、").concat(getString(R.string.permission_audio));
                            } else {
                                message = getString(R.string.permission_audio);
                            }
                            toBeHandledFlag = true;
                        } else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            if (!TextUtils.isEmpty(message)) {
                                message = message.concat("、").concat(getString(R.string.permission_storage));
                            } else {
                                message = getString(R.string.permission_storage);
                            }
                            toBeHandledFlag = true;
                        }
                    }
                    //进行事件处理
                    if (!toBeHandledFlag) {
                        // micButton stands in for the clicked view, which is not available here,
                        // when hiding the keyboard. The rest repeats the older-platform mic
                        // sequence from onClick.
                        hideKeyBoard2(micButton);
                        hideToolPanel();
                        hideSmileyPanel();
                        if (!micMode) {
                            showMic2();
                        } else {
                            hideMic2();
                        }
                    } else {
                        //被拒绝
                        if (PermissionsUtil.getInstance().shouldShowRequestPermissionRationale(getActivity(), permissions)) {
                            //再次请求授予
                            PermissionsUtil.getInstance().requestPermissions(getActivity(), permissions, 10, this);
                        } else {
                            //提示开启
                            DialogUtils.showPermissionDialog(getActivity(), message);
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    }


    /** @param requestCode int: 決定我們拿到的資料，是從哪裡來的，也就是決定由哪一個request code所對應的結果 @param resultCode int: 決定我們從結果頁面中得到資料後，該作什麼樣的回應 @param data Intent: 這就是從結果頁面中，所得到來的資料，也是一種Intent，我們可以利用這個data得到我們所要求的資料 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(LOG_TAG, "------ onActivityResult() ------>");
        Logger.d(LOG_TAG, "------ onActivityResult(), resultCode=" + resultCode + " ------");
        Logger.d(LOG_TAG, "------ onActivityResult(), requestCode=" + requestCode + " ------");
        // After detaching, results are dropped and super.onActivityResult is not called.
        if (getActivity() == null) {
            Logger.d(LOG_TAG, "<------ onActivityResult() == null ------");
            return;
        }
        // resultCode is only logged. Each case decides what to do from whether data is present or
        // the photo file exists.
        switch (requestCode) {
            case 1:
                //返回图片（相册）
                hideToolPanel();
                hideSmileyPanel();
                if (data != null) {
                    // The gallery returns its picks as the string list "imgInfo", and each entry
                    // is sent as an image with false as the second argument.
                    ArrayList<String> list = data.getStringArrayListExtra("imgInfo");
                    if (list != null) {
                        for (String i : list) {
                            ((ActivityChatting) getActivity()).sendImage(i, false);
                        }
                    }
                    break;
                }
                // With null data this case returns at once, so super.onActivityResult is skipped.
                return;
            case 2:
                hideToolPanel();
                hideSmileyPanel();
                //返回摄像头拍照的文件位置
                Uri uri = FileUtils2.getCameraUri();
                if (uri != null) {
                    Logger.d(LOG_TAG, "------ onActivityResult(), uri=" + uri.toString() + " ------");
                    String cameraPath = uri.getPath();
                    if (!TextUtils.isEmpty(cameraPath)) {
                        File cacheFile = new File(cameraPath);
                        // The photo goes to ActivityCameraPreview only if the file exists. Request
                        // code 6 sends the previewed path to case 6.
                        if (cacheFile.exists()) {

                            Logger.d(LOG_TAG, "------ onActivityResult(), cacheFile.length()=" + cacheFile.length() + " ------");

                            Intent intent = new Intent(getActivity(), ActivityCameraPreview.class);
                            intent.putExtra("path", cameraPath);
                            startActivityForResult(intent, 6);
                        } else {
                            Logger.d(LOG_TAG, "------ onActivityResult(), cacheFile " + cacheFile.getPath() + " not exists ------");
                        }
                    }
                    Logger.d(LOG_TAG, "------ onActivityResult(), cameraPath=" + cameraPath.toString() + " ------");

                }
                break;
            case 6:
                if (data != null) {
                    // The preview screen returns the file to send under "path".
                    String path = data.getStringExtra("path");
                    ((ActivityChatting) getActivity()).sendImage(path, false);
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(LOG_TAG, "<------ onActivityResult() ------");
    }

    /**
     * Replaces any earlier listener. Passing null clears it.
     */
    public final void setStateListener(UiStateListener listener) {
        stateListener = listener;
    }

    /**
     * Callback type accepted by setStateListener. onEnded receives a type code, a path and a touch
     * flag.
     */
    public interface UiStateListener {
        void onChangeUi();

        void onStarted();

        void onTouchChange(boolean isTouch);

        void onShowCountDown(int remainTime);

        void onEnded(int type, String path, boolean istouch);
    }

}
