/*
 * On tap, hands the title and the message's full text content to the adapter's handleTextClick.
 * EncodedTextClickListener, by contrast, passes only the URL extracted from that text.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.db.bean.ChatMessage;

final class TextBodyClickListener implements View.OnClickListener {

    TextBodyClickListener(MessageAdapter messageAdapter, String str, ChatMessage chatMessage) {
        this.parent = messageAdapter;
        this.title = str;
        this.message = chatMessage;
    }

    @Override
    public final void onClick(View view) {
        this.parent.handleTextClick(this.title, this.message.body.content);
    }

    final ChatMessage message;
    final String title;
    final MessageAdapter parent;
}
