/*
 * On a long press, shows the text menu for the message content and sets the adapter's isLoading
 * flag, which ItemTouchListener then returns on the following ACTION_UP.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.db.bean.ChatMessage;

final class ItemLongClickListener2 implements View.OnLongClickListener {
    final MessageAdapter adapter;
    final ChatMessage message;

    ItemLongClickListener2(MessageAdapter adapter, ChatMessage chatMessage) {
        this.adapter = adapter;
        this.message = chatMessage;
    }

    @Override
    public final boolean onLongClick(View view) {
        MessageAdapter.showTextMenu(this.adapter, this.message.body.content);
        this.adapter.isLoading = true;
        return false;
    }
}
