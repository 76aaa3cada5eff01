/*
 * Handler that drives a repeating refresh of ChatEditFragment. Each what-200 message calls
 * refreshState and queues the next 200 on the fragment's timerHandler; other messages are ignored.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.os.Handler;
import android.os.Message;

final class PeriodicMessageHandler extends Handler {
    final ChatEditFragment fragment;

    PeriodicMessageHandler(ChatEditFragment chatEditFragment) {
        this.fragment = chatEditFragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        // The loop keeps running until message 200 is removed from timerHandler.
        if (200 == msg.what) {
            this.fragment.refreshState();
            // schedule the next run in one minute
            this.fragment.timerHandler.sendEmptyMessageDelayed(200, 60000);
        }
    }
}
