/*
 * Takes each timeout message on the Handler's thread and hands a copy to the service's executor as
 * a TimeoutTask.
 */
package com.jd.mobiledd.sdk.core;

import android.os.Handler;
import android.os.Message;

import com.jd.mobiledd.sdk.utils.Logger;

final class MessageTimeoutHandler extends Handler {

    final NotificationService service;

    MessageTimeoutHandler(NotificationService service) {
        super();
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        Logger.d(NotificationService.TAG, "------ NotificationService()-> handleMessage()->msg.what:" + msg.what + " ------");
        // Message.obtain copies msg because the Looper recycles the original once handleMessage
        // returns, while the copy stays valid for the background task.
        Message message = Message.obtain(msg);
        // Drops any other queued messages with the same what from the service's timeoutHandler.
        service.timeoutHandler.removeMessages(message.what);
        service.execute(new TimeoutTask(this, message));
    }

}
