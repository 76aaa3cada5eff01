package com.jd.mobiledd.sdk.foreground.adapter;

import com.jd.mobiledd.sdk.message.VerForDBorUi;

/**
 * Reads the state again when it runs, so a message whose state has meanwhile left 4 is not
 * touched.
 */
final class ResetSendStateRunnable implements Runnable {
    final ChatMessageAdapter adapter;
    final VerForDBorUi message;

    ResetSendStateRunnable(ChatMessageAdapter adapter, VerForDBorUi message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void run() {
        // a message still in send state 4 is moved to state 2 and the list redrawn
        if (4 == message.msg_send_state) {
            message.msg_send_state = 2;
            adapter.notifyDataSetChanged();
        }
    }
}
