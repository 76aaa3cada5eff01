/*
 * Runnable that ImageUploadCallback.onUploadFailed posts to the UI thread. It restores the row's
 * image view, removes the frame overlay and hides the progress text. It then builds an image
 * message from the local path and records send state 2 for it in the adapter and the user store,
 * without sending it.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;

final class UploadSuccessRunnable implements Runnable{
	
	final ImageUploadCallback owner;
	
	final String path;
	
	/**
	 * 构造函数
	 * 保存该任务所属的上传回调
	 * @param owner
	 */
	UploadSuccessRunnable(ImageUploadCallback owner, String path){
		this.owner = owner;
		this.path = path;
	}

	@Override
	public final void run() {
		owner.adapter.postImageUpdate(owner.imageView);
		owner.layout.setForeground(null);
		owner.progressView.setVisibility(View.GONE);
		TcpUpAsk ask = (TcpUpAsk) MessageFactory.createTcpUpAsk(owner.fromAccount, 
				0, 1, path, owner.toAccount);
		ask.verForDBorUi.chatMsgType = 1;
		ask.verForDBorUi.msg_state = 1;
		ask.verForDBorUi.localFilePath = path;
		ask.verForDBorUi.msg_send_state = 2;
		owner.adapter.updateMessageState(ask.msg_id, ask.verForDBorUi.msg_send_state);
		owner.adapter.foregroundManager.getUserStore().updateChatMsg(ask.msg_id, ask);
	}

}
