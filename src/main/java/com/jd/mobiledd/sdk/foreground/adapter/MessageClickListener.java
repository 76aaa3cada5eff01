package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.message.VerForDBorUi;

/**
 * A tap on a voice bubble plays the clip with the values captured when the row was bound.
 */
final class MessageClickListener implements View.OnClickListener {
	final ChatMessageAdapter adapter;
	final String url;
	final boolean incoming;
	final int resId;
	final VerForDBorUi message;

	MessageClickListener(ChatMessageAdapter adapter, String url, boolean incoming, int resId, VerForDBorUi message) {
		this.adapter = adapter;
		this.url = url;
		this.incoming = incoming;
		this.resId = resId;
		this.message = message;
	}

	@Override
	public void onClick(View view) {
		ChatMessageAdapter.playAudio(adapter, view, url, incoming, resId, message);
	}
}
