/*
 * Receives the result of the form HTTP request and forwards a successful IepGetForm to the
 * activity's handler as message 22, where ChattingHandler checks its code and builds the form
 * view. The other callbacks only log.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.os.Message;

import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetForm;
import com.jd.mobiledd.sdk.utils.Logger;

class FormRequestListener implements HttpTaskRunner.HttpResultListener<IepGetForm> {
    private final ActivityChatting activity;

    FormRequestListener(ActivityChatting activity) {
        this.activity = activity;
    }

    // 成功
    @Override
    public void onSuccess(IepGetForm formData) {
        Logger.d(ActivityChatting.TAG, "requestForm.onSuccess(): " + formData + " ------");
        // obtainMessage takes a pooled Message bound to that handler; sending it moves the form
        // onto the handler's thread instead of touching views from this callback.
        Message msg = activity.mHandler.obtainMessage();
        msg.what = 22;
        msg.obj = formData;
        activity.mHandler.sendMessage(msg);
    }

    /**
     * Left empty, so a result delivered through this overload is neither logged nor forwarded.
     */
    @Override
    public void onSuccess(IepGetForm formData, int requestCode, String serverContent,
                          String url) {
    }

    /**
     * 异常
     */
    @Override
    public void onException(Exception e) {
        Logger.eWithThrowable(ActivityChatting.TAG, "requestForm.onException: ", e);
    }

    @Override
    public void onResult(int requestCode, String httpString, String url) {
        Logger.d(ActivityChatting.TAG, "requestForm.onResult, responseCode:" + requestCode + ", responseContent:" + httpString + ", description:" + url);
    }
}
