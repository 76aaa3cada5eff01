package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;

/**
 * A long press on an image opens the image menu (type 2). A TcpUpAsk passes its send state, any
 * other message passes 0.
 */
final class MessageLongClickListener implements View.OnLongClickListener {
	final ChatMessageAdapter adapter;
	final BaseMessage message;
	final int position;
	final String text;
	final ChatMessageAdapter.ViewHolder holder;

	MessageLongClickListener(ChatMessageAdapter adapter, BaseMessage message, int position, String text,
			ChatMessageAdapter.ViewHolder holder) {
		this.adapter = adapter;
		this.message = message;
		this.position = position;
		this.text = text;
		this.holder = holder;
	}

	@Override
	public boolean onLongClick(View v) {
		int sendState = message instanceof TcpUpAsk ? ((TcpUpAsk) message).verForDBorUi.msg_send_state : 0;
		adapter.showFunctionDialog(position, message, text, 2, sendState,
				holder.chatImageText, holder.chatImageTwoRight, holder.chatImageOverlay);
		return false;
	}
}
