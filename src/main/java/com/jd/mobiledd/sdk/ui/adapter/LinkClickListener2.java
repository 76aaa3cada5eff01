/*
 * Click listener that passes its URL pattern and the message body's url to the owning
 * ChatAdapter's openProductUrl.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.db.bean.ChatMessage;

final class LinkClickListener2 implements View.OnClickListener {
    final String urlPattern;
    final ChatMessage message;
    final ChatAdapter owner;

     LinkClickListener2(ChatAdapter chatAdapter,  String urlPattern, ChatMessage message)
    {
        owner = chatAdapter;
        this.urlPattern = urlPattern;
        this.message = message;
    }

    @Override
    public final void onClick(View v) { 
        // message.body.url is read when the click happens, not when the listener is built.
        owner.openProductUrl(urlPattern, message.body.url);
    }
}
