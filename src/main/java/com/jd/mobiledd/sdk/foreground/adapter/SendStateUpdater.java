/*
 * Changes a message's send state from 4 to 2 and refreshes the ChatEditMessageAdapter. Any other
 * state is left unchanged, and no refresh happens.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import com.jd.mobiledd.sdk.message.VerForDBorUi;

final class SendStateUpdater implements Runnable {
    final VerForDBorUi message;
    final ChatEditMessageAdapter adapter;

    SendStateUpdater(ChatEditMessageAdapter adapter, VerForDBorUi message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void run() {
        // If msg_send_state is no longer 4 when this runs, for example 1, nothing is written or
        // refreshed.
        if (4 == this.message.msg_send_state) {
            this.message.msg_send_state = 2;
            this.adapter.notifyDataSetChanged();
        }
    }
}
