/*
 * Opens the copy/save dialog for a link: showCopySaveDialog receives the stored text and the url
 * of the TcpChatMessageBody given at construction.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.message.TcpChatMessageBody;

final class UrlClickListener2 implements View.OnClickListener {
    final MessageAdapter adapter;
    final String text;
    final TcpChatMessageBody body;

    UrlClickListener2(MessageAdapter adapter, String str, TcpChatMessageBody tcpChatMessageBody) {
        this.adapter = adapter;
        this.text = str;
        this.body = tcpChatMessageBody;
    }

    @Override
    public final void onClick(View view) {
        MessageAdapter.showCopySaveDialog(this.adapter, this.text, this.body.url);
    }
}
