/*
 * On tap, passes the title and the message body's url field, not its text content, to the chat
 * adapter's handleLinkClick.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.db.bean.ChatMessage;

final class LinkClickListener implements View.OnClickListener {

    LinkClickListener(ChatMessageAdapter chatMessageAdapter, String str, ChatMessage chatMessage) {
        this.adapter = chatMessageAdapter;
        this.title = str;
        this.message = chatMessage;
    }

    @Override
    public final void onClick(View view) {
        this.adapter.handleLinkClick(this.title, this.message.body.url);
    }

    final ChatMessageAdapter adapter;
    final String title;
    final ChatMessage message;
}
