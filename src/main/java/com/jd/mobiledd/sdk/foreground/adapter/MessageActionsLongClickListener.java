/*
 * On a long press, opens the adapter's function dialog for a message, passing the row position,
 * message and text, the fixed value 1, and the row's image text, right image and overlay views. An
 * outgoing TcpUpAsk passes its own send state; any other message passes 0.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;

final class MessageActionsLongClickListener implements View.OnLongClickListener {
	final BaseMessage message;
	final int position;
	final String text;
	final ChatMessageAdapter.ViewHolder holder;
	final ChatMessageAdapter adapter;
	
	MessageActionsLongClickListener(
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
	public boolean onLongClick(View view) {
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
		// Returning false leaves the long press unconsumed, so a click listener on the same view
		// can still fire when the finger lifts.
		return false;
	}
}
