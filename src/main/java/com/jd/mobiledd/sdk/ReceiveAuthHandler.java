/*
 * Handler that acts only on messages whose what is 1: it asks the broadcast to request user info,
 * then removes any what-1 messages still queued on the broadcast's mHandler; other what values are
 * ignored.
 */
package com.jd.mobiledd.sdk;

import android.os.Handler;
import android.os.Message;

final class ReceiveAuthHandler extends Handler {

    final ReceiveAuthPacketBroadcast broadcast;

    ReceiveAuthHandler(final ReceiveAuthPacketBroadcast broadcast) {
        super();
        this.broadcast = broadcast;
    }

    @Override
    public final void
        handleMessage(final Message message) {
        if (message.what == 1) {
            broadcast.requestUserInfo();
            broadcast.mHandler.removeMessages(1);
        }
    }
}
