/*
 * Opens the copy/save dialog with the url that extractUrl pulls out of the message content, rather
 * than the whole content, alongside the stored text.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.utils.JdLinkUtils;

final class UrlDecodeClickListener implements View.OnClickListener {
    final MessageAdapter adapter;
    final String text;
    final ChatMessage message;

    UrlDecodeClickListener(MessageAdapter adapter, String str, ChatMessage chatMessage) {
        this.adapter = adapter;
        this.text = str;
        this.message = chatMessage;
    }

    @Override
    public final void onClick(View view) {
        MessageAdapter.showCopySaveDialog(this.adapter, this.text, JdLinkUtils.extractUrl(this.message.body.content));
    }
}
