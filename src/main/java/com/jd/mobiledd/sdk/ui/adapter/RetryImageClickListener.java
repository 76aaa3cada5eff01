/*
 * On tap, retries a failed image message through the adapter's retryMessage, but only when the
 * network is available. Offline, it shows the network-interrupted toast and changes nothing.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.utils.NetworkUtil;
import com.jd.mobiledd.sdk.utils.ToastUtil;

final class RetryImageClickListener implements View.OnClickListener {

    RetryImageClickListener(ChatMessageAdapter chatMessageAdapter, int i, ChatMessage chatMessage) {
        this.adapter = chatMessageAdapter;
        this.position = i;
        this.message = chatMessage;
    }

    @Override
    public final void onClick(View view) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showShort((int) R.string.net_interupter);
        } else {
            // Uses the list position captured when the listener was created.
            this.adapter.retryMessage(this.position, this.message);
        }
    }

    final int position;
    final ChatMessageAdapter adapter;
    final ChatMessage message;
}
