/*
 * Opens the adapter's long-press menu for the message and position, then sets the adapter's
 * footerVisible flag to true; it returns false, leaving the event unconsumed.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.db.bean.ChatMessage;

class MessageLongClickFlagListener implements View.OnLongClickListener {

    final ChatMessageAdapter adapter;

    final ChatMessage message;
    final int position;

    MessageLongClickFlagListener(ChatMessageAdapter adapter, ChatMessage message, int position) {
        this.adapter = adapter;
        this.message = message;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View v) {
        adapter.showLongClickMenu(message, position);
        adapter.footerVisible =true;

        return false;
    }
}
