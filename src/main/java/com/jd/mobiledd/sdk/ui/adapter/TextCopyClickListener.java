/*
 * Click handler that opens the copy/save dialog through MessageAdapter.showCopySaveDialog, passing
 * the stored text and the message body's content.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.db.bean.ChatMessage;

final class TextCopyClickListener implements View.OnClickListener {
    final MessageAdapter adapter;
    final String text;
    final ChatMessage message;

    TextCopyClickListener(MessageAdapter adapter, String str, ChatMessage chatMessage) {
        this.adapter = adapter;
        this.text = str;
        this.message = chatMessage;
    }

    @Override
    public final void onClick(View view) {
        MessageAdapter.showCopySaveDialog(this.adapter, this.text, this.message.body.content);
    }
}
