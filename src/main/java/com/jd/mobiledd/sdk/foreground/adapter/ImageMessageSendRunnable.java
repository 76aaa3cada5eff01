/*
 * Completes an image send on the UI thread after an upload succeeds;
 * ImageUploadCallback.onUploadSuccess posts it with the returned URL, local path and compression
 * flag. It restores the row's image view and gives a message built from the URL send state 1 in
 * the adapter and the store. It then wraps a display URL in gallery HTML and sends that as a new
 * chat message.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.http.protocol.TBitmapUploader;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;

final class ImageMessageSendRunnable implements Runnable{
	final String url;
	
	final String localPath;
	
	final boolean compress;
	
	final ImageUploadCallback owner;
	
	ImageMessageSendRunnable(ImageUploadCallback owner, String url, String localPath, boolean compress){
		this.owner = owner;
		this.url = url;
		this.localPath = localPath;
		this.compress = compress;
	}

	@Override
	public final void run() {
		owner.adapter.postImageUpdate(owner.imageView);
		owner.layout.setForeground(null);
		owner.progressView.setVisibility(View.GONE);
		// This first ask only carries the state update to the adapter and the user store; it is
		// not passed to the chat manager.
		TcpUpAsk askprogress = (TcpUpAsk) MessageFactory.createTcpUpAsk(owner.fromAccount, 
				0, 1, url, owner.toAccount);
		askprogress.verForDBorUi.chatMsgType = 1;
		askprogress.verForDBorUi.msg_state = 1;
		askprogress.verForDBorUi.localFilePath = localPath;
		askprogress.verForDBorUi.msg_send_state = 1;
		owner.adapter.updateMessageState(askprogress.msg_id, askprogress.verForDBorUi.msg_send_state);
		owner.adapter.foregroundManager.getUserStore().updateChatMsg(askprogress.msg_id, askprogress);
		// Compressed uploads get their URL from splitUrl with 1280 and 720 as dimensions; others
		// use makeUrl on the plain URL.
		String returnUrl = compress ? TBitmapUploader.splitUrl(url, 1280, 720, null, owner.adapter.activity)
				: TBitmapUploader.makeUrl(url, null, owner.adapter.activity);
		String html = String.format("<a rel=\"gallery\" title=\"\" href=\"%s\"><img class=\"message-img\" src=\"%s\"/></a>", returnUrl, returnUrl);
		TcpUpAsk ask = (TcpUpAsk) MessageFactory.createTcpUpAsk(owner.fromAccount, 
				0, 1, html, owner.toAccount);
		ask.verForDBorUi.chatMsgType = 1;
		ask.verForDBorUi.msg_state = 1;
		ask.verForDBorUi.localFilePath = localPath;
		ask.verForDBorUi.msg_send_state = 1;
		// The sent ask carries the HTML as its text and the local path for display, with the same
		// state values as the first ask.
		ForegroundAppSetting.getInstance().getChatManager().sendChatMessage(ask);
	}

}
