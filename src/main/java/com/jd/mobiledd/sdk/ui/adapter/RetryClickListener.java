/*
 * On click, resends a failed message through the adapter at its position, but first checks for a
 * network; when there is none it only shows a short network-interrupted toast and returns without
 * touching the message.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.utils.NetworkUtil;
import com.jd.mobiledd.sdk.utils.ToastUtil;

class RetryClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;

    final int position;
    final ChatMessage message;

    RetryClickListener(ChatMessageAdapter adapter, int position, ChatMessage message) {
        this.adapter = adapter;
        this.position = position;
        this.message = message;
    }

    @Override
    public final void onClick(View v) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showShort(R.string.net_interupter);
            return;
        }

        adapter.resendMessage(position, message);
    }
}
