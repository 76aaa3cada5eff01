/*
 * Opens the adapter's long-press menu for the bound message and its position, and returns false so
 * the long click is not marked as consumed.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.db.bean.ChatMessage;

/**
 * 消息长按弹出菜单
 */
class MessageLongClickListener implements View.OnLongClickListener {
    final ChatMessageAdapter adapter;

    final ChatMessage message;
    final int position;

    MessageLongClickListener(ChatMessageAdapter adapter, ChatMessage message, int position) {
        this.adapter = adapter;
        this.message = message;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View v) {
        adapter.showLongClickMenu(message, position);
        return false;
    }
}
