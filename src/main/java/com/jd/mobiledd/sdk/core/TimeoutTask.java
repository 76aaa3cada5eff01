package com.jd.mobiledd.sdk.core;

import android.os.Message;

import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.utils.Logger;

final class TimeoutTask implements Runnable {

    final MessageTimeoutHandler handler;
    final Message message;

    TimeoutTask(MessageTimeoutHandler handler, Message message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public final void run() {
        // Only negative what values count as send timeouts. For those, obj must be a TcpUpAsk or
        // the cast throws.
        if (message.what < 0) {

            Logger.d(NotificationService.TAG, "NotificationService->NOTIFY_SEND_MSG_TIMEOUT_BASEVALUE_"+message.what);
            TcpUpAsk bm = (TcpUpAsk) message.obj;
            handler.service.processTimeoutMsg(bm);

        }
    }

}
