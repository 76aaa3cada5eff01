/*
 * Long-press handler that shows the adapter's function dialog with the same arguments as
 * MessageActionsLongClickListener. The fourth argument is fixed at 1. The send state comes from
 * the message's verForDBorUi when it is a TcpUpAsk, and is 0 for any other message.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;

final class MessageOptionsLongClickListener implements View.OnLongClickListener {
	final BaseMessage message;
	final int position;
	final String text;
	final ChatMessageAdapter.ViewHolder holder;
	final ChatMessageAdapter adapter;
	
	MessageOptionsLongClickListener(
			ChatMessageAdapter adapter, 
			BaseMessage message, 
			int position, 
			String text, 
			ChatMessageAdapter.ViewHolder holder) {
		this.adapter = adapter;
		this.message = message;
		this.position = position;
		this.text = text;
		this.holder = holder;
	}

	@Override
    public boolean onLongClick(View v) {
		if (message instanceof TcpUpAsk) {
        	TcpUpAsk ask = (TcpUpAsk)message;
            adapter.showFunctionDialog(
            		position, 
            		message, 
            		text, 
            		1, 
            		ask.verForDBorUi.msg_send_state, 
            		holder.chatImageText, 
            		holder.chatImageTwoRight, 
            		holder.chatImageOverlay);
        } else {
        	adapter.showFunctionDialog(
            		position, 
            		message, 
            		text, 
            		1, 
            		0, 
            		holder.chatImageText, 
            		holder.chatImageTwoRight, 
            		holder.chatImageOverlay);
        }
        // Because false is returned, Android does not treat the long press as handled, and a click
        // on the same view may also run on release.
        return false;
    }
}
