/*
 * Each instance is built for one row and keeps the position, the ask and the view holder. The
 * three image views are read from the holder only when the tap happens, so they are whatever views
 * the holder points to at that moment.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.message.request.TcpUpAsk;

/**
 * Tap handler that passes the ask, its list position and the row's image views to
 * ChatMessageAdapter.showResendDialog.
 */
final class AskRetryClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final int position;
    final TcpUpAsk ask;
    final ChatMessageAdapter.ViewHolder holder;

    AskRetryClickListener(ChatMessageAdapter adapter, int position, TcpUpAsk ask, ChatMessageAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.ask = ask;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ChatMessageAdapter.showResendDialog(adapter, position, ask, holder.chatImageText, holder.chatImageTwoRight,
                holder.chatImageOverlay);
    }
}
