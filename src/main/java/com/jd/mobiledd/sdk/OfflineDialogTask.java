/*
 * Shows a modal offline dialog that uses the server's message text or a built-in fallback. The
 * dialog ignores outside touches and back, so its one button, wired to OfflineDialogClickListener,
 * is the way out. The dialog is stored on the observer so that listener can dismiss it.
 */
package com.jd.mobiledd.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.jd.mobiledd.sdk.message.receive.TcpDownChatError;

final class OfflineDialogTask implements Runnable {

    final MessageObserver observer;
    final TcpDownChatError error;
    final Activity activity;

    OfflineDialogTask(MessageObserver observer, TcpDownChatError error, Activity activity) {
        this.observer = observer;
        this.error = error;
        this.activity = activity;
    }

    @Override
    public final void run() {
        String messageText;
        // error.body must be non-null here. A null or empty msgtext falls back to the built-in
        // text, so messageText is never empty at the check below.
        if (!TextUtils.isEmpty(error.body.msgtext)) {
            messageText = error.body.msgtext;
        } else {
            messageText = "您的账户已在其它终端登录，请重新登录";
        }
        String buttonText = this.activity.getString(R.string.jd_dd_ok);
        OfflineDialogClickListener listener = new OfflineDialogClickListener(this);
        if (activity == null) {
            throw new IllegalArgumentException("the param context can not be null in this dialog style");
        }
        if (TextUtils.isEmpty(messageText)) {
            throw new IllegalArgumentException("the param message can not be empty in this dialog style");
        }
        if (TextUtils.isEmpty(buttonText)) {
            throw new IllegalArgumentException("the param buttonText can not be empty in this dialog style");
        }
        Dialog dialog = new Dialog(activity, R.style.dialog_permission);
        dialog.setContentView(R.layout.jd_dongdong_sdk_offline);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.jd_dialog_message)).setText(messageText);
        Button button = (Button) dialog.findViewById(R.id.jd_dialog_pos_button);
        button.setText(buttonText);
        button.setOnClickListener(listener);
        // Stored before show so the click listener can find it through task.observer.
        observer.mDialog = dialog;
        observer.mDialog.show();
    }
}
