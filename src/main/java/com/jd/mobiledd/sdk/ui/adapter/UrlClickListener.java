/*
 * On tap, passes the title and the url field of the given message body, not its text, to the
 * adapter's handleTextClick. The body is supplied directly rather than read from a ChatMessage.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.message.TcpChatMessageBody;

final class UrlClickListener implements View.OnClickListener {

    UrlClickListener(MessageAdapter messageAdapter, String str, TcpChatMessageBody tcpChatMessageBody) {
        this.parent = messageAdapter;
        this.title = str;
        this.body = tcpChatMessageBody;
    }

    @Override
    public final void onClick(View view) {
        this.parent.handleTextClick(this.title, this.body.url);
    }

    final TcpChatMessageBody body;
    final MessageAdapter parent;
    final String title;
}
