/*
 * Passes the title to the adapter's handleTextClick together with the URL that
 * JdLinkUtils.extractUrl pulls out of the message text. The handler gets only the embedded link,
 * not the full text that TextBodyClickListener passes.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.utils.JdLinkUtils;

final class EncodedTextClickListener implements View.OnClickListener {

    EncodedTextClickListener(MessageAdapter messageAdapter, String str, ChatMessage chatMessage) {
        this.parent = messageAdapter;
        this.title = str;
        this.message = chatMessage;
    }

    @Override
    public final void onClick(View view) {
        this.parent.handleTextClick(this.title, JdLinkUtils.extractUrl(this.message.body.content));
    }

    final ChatMessage message;
    final String title;
    final MessageAdapter parent;
}
