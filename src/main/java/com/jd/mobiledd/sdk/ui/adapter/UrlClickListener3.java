/*
 * Click listener with the same effect as LinkClickListener2: on click it passes its URL pattern
 * and the message body's url to ChatAdapter.openProductUrl.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.db.bean.ChatMessage;

final class UrlClickListener3 implements View.OnClickListener
 {

     UrlClickListener3( ChatAdapter chatAdapter,  String urlPattern, ChatMessage message)
    {        
        owner = chatAdapter;
        this.urlPattern = urlPattern;
        this.message = message;
    }

    @Override
    public final void onClick(View v)
    {
    	owner.openProductUrl(urlPattern, message.body.url);
    }
     final ChatAdapter owner;
     final ChatMessage message;
     final String urlPattern;
}
