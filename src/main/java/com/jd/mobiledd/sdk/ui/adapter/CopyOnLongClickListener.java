/*
 * On a long press, shows the adapter's copy menu for the message's text content.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.db.bean.ChatMessage;

final class CopyOnLongClickListener implements View.OnLongClickListener {

    CopyOnLongClickListener(MessageAdapter messageAdapter, ChatMessage chatMessage) {
        this.holder = messageAdapter;
        this.message = chatMessage;
    }

    @Override
    public final boolean onLongClick(View view) {
        this.holder.showCopyMenu(this.message.body.content);
        // The flag lets TouchFlagListener on the same adapter swallow the finger-up that ends this
        // press; returning false leaves the long click unconsumed.
        this.holder.isLoading = true;
        return false;
    }

    final ChatMessage message;
    final MessageAdapter holder;
}
