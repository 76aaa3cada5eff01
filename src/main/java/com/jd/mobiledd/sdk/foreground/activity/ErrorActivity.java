/*
 * Crash report screen. It shows the error text from the launching intent and lets the user add
 * feedback under a character limit. On the OK button or a back press it builds a JSON report. With
 * a network the report is uploaded, and the process is killed once the upload reply arrives.
 * Without one, the report is handed to CrashUtils.saveCrash2File and the activity simply finishes.
 * crashStack, currentPageInfo and the error text come from intent extras read in onCreate, so
 * commitException depends on onCreate having run.
 */
package com.jd.mobiledd.sdk.foreground.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.http.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.TBoUpdateCrash;
import com.jd.mobiledd.sdk.utils.DeviceInfo;
import com.jd.mobiledd.sdk.utils.CrashUtils;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.NetworkUtil;
import com.jd.mobiledd.sdk.utils.StringUtils;
import com.jd.mobiledd.sdk.utils.DateUtils;

import org.json.JSONObject;

public class ErrorActivity extends Activity implements TextWatcher, View.OnClickListener {
    /**
     * These are static, so the format and limit loaded in onCreate are shared by every instance
     * and kept after it closes.
     */
    private static String format;
    private static int MAX_CHAR_COUNT;

    private String crashStack;
    private String currentPageInfo;
    private String errorInfo;
    private String crashTime;
    private JSONObject errorJson;
    private TextView mErrorTextView;
    private Button okButton;
    private TextView charHint;
    private EditText feedBackEdit;

    private int selectionStart;
    private int selectionEnd;

    /**
     * Starts empty so the first edit is compared against no text.
     */
    private CharSequence lastContent = "";

    private CrashUtils crashUtils = new CrashUtils();
    private final String TAG = ErrorActivity.class.getSimpleName();

    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_error);

        Logger.e(TAG, "onCreate() -----> ");
        okButton = (Button) findViewById(R.id.ok_button);
        okButton.setOnClickListener(this);

        feedBackEdit = (EditText) findViewById(R.id.feedback_edit);
        feedBackEdit.addTextChangedListener(this);
        format = getString(R.string.char_count_format);

        charHint = (TextView) findViewById(R.id.char_hint);

        // The limit comes from a string resource, and a non-numeric value throws
        // NumberFormatException here.
        MAX_CHAR_COUNT = Integer.valueOf(getString(R.string.max_char_count));

        // Both format and charHint must be set before this call, which uses them.
        setTextViewValue(MAX_CHAR_COUNT);


        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.error_title);


        errorInfo = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        mErrorTextView = (TextView) findViewById(R.id.error_text);
        mErrorTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        mErrorTextView.setText(errorInfo);
        Logger.e(TAG, "uncaughtException: " + errorInfo);

        // The time recorded is when this screen opened, not when the report is sent.
        crashTime = DateUtils.currentServerTime();
        crashStack = getIntent().getStringExtra("crashStack");
        currentPageInfo = getIntent().getStringExtra("currentPageInfo");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Keeps the text from before the edit. The limit check compares its length with the new
        // text to tell whether text was added.
        lastContent = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        selectionStart = feedBackEdit.getSelectionStart();
        selectionEnd = feedBackEdit.getSelectionEnd();

        int count = StringUtils.getLength(s.toString());

        // Once the limit is passed, drop the newly added text beyond it. The edits below run this
        // watcher again; they add no text, so they are left alone.
        if (count > MAX_CHAR_COUNT && s.length() > lastContent.length()) {
            // Deletes the characters before the cursor that go past the limit, at most half the
            // excess at a time, as a character counts 1 or 2, so no text from before the edit is
            // cut. For example, with a limit of 200 and 200 counted before typing, the newly typed
            // character is removed.
            int tempSelection = selectionStart;
            int excess = count - MAX_CHAR_COUNT;
            while (excess > 0 && tempSelection > 0) {
                int from = Math.max(tempSelection - (excess + 1) / 2, 0);
                s.delete(from, tempSelection);
                tempSelection = from;
                excess = StringUtils.getLength(s.toString()) - MAX_CHAR_COUNT;
            }
            feedBackEdit.setText(s);
            // The cursor goes to where the deletion stopped, which is where the removed text
            // began.
            feedBackEdit.setSelection(tempSelection);
        }
        // The text is recounted after any trimming so the hint shows what is left. If the loop
        // stopped at the start of the text with excess remaining, the value shown is negative.
        count = StringUtils.getLength(s.toString());
        setTextViewValue((MAX_CHAR_COUNT - count));
    }


    private void setTextViewValue(int count) {
        charHint.setText(String.format(format, count));
    }

    /**
     * Builds the report JSON from the intent extras, the feedback and the app version. It uploads
     * when a network is available, otherwise hands the report to CrashUtils.saveCrash2File.
     */
    private void commitException() {
        String feedback = feedBackEdit.getText().toString();
        errorJson = new JSONObject();
        try {
            errorJson.put("currentPageInfo", currentPageInfo);
            errorJson.put("crashStack", crashStack);
            errorJson.put("feedback", feedback);
            errorJson.put("buildCode", String.valueOf(DeviceInfo.getVersionCode(JdImSdkWrapper.appContext())));
            errorJson.put("clientVersion", DeviceInfo.getAppVersion(JdImSdkWrapper.appContext()));
            errorJson.put("crashTime", crashTime);
            errorJson.put("partner", "jingdong");

            // Either check reporting a network is enough to upload. Otherwise the report goes to
            // CrashUtils.saveCrash2File and nothing is uploaded now.
            if (NetworkUtil.isNetworkAvailable() || NetworkUtil.isNetworkAvailable(JdImSdkWrapper.appContext())) {
                crashUtils.upCrash(errorJson, new HttpTaskRunner.IEventListener() {
                    @Override
                    public void onFinished(Message msg) {
                        // Only a TBoUpdateCrash reply acts here. The toast shows only on success,
                        // but exit() runs either way, so a failed upload also ends the process.
                        if (msg.obj instanceof TBoUpdateCrash) {
                            TBoUpdateCrash tBoUpdateCrash = (TBoUpdateCrash) msg.obj;
                            if (tBoUpdateCrash.responseSuccess()) {
                                Toast.makeText(JdImSdkWrapper.appContext(), "提交成功", Toast.LENGTH_LONG).show();
                                Logger.e("TAG", "提交成功");
                            }
                            exit();
                        }
                    }
                });
            } else {
                CrashUtils.saveCrash2File(errorJson);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    final void exit() {
        try {
            Logger.d(TAG,"exit(),  ");
            // killProcess ends this process, and System.exit(0) is a second way out if that call
            // returns.
            Process.killProcess(Process.myPid());
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        Logger.d(TAG,"ErrorActivity->onBackPressed()");
        // The report is built and sent before super.onBackPressed finishes the activity. The
        // upload reply arrives later through its listener.
        commitException();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok_button) {
            // The OK button goes through the same path as the back key, so both submit the report.
            onBackPressed();
        }
    }

    int KILL_PROCESS_WHAT = 9999;
    private int DELAY = 3000;

    /**
     * Any message whose what equals KILL_PROCESS_WHAT ends the process through exit(). Other
     * messages only reach the base handler.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == KILL_PROCESS_WHAT) {
                exit();
            }
        }

        ;
    };
}
