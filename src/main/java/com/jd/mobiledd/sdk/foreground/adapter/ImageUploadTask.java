/*
 * Runs after an image upload finishes. It clears the upload progress UI and stores a local record
 * of the image message marked as sent. It then builds the image's server URL and sends it as a
 * separate HTML message through the chat manager. When compress is set, the URL comes from
 * splitUrl with 1280 and 720; otherwise it comes from makeUrl.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.http.protocol.TBitmapUploader;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;

final class ImageUploadTask implements Runnable {
	final String localPath;
	final String imagePath;
	final boolean compress;
	final UploadProgressCallback holder;
	
	ImageUploadTask(UploadProgressCallback holder, String url, String localPath, boolean compress) {
		this.holder = holder;
		this.imagePath = url;
		this.localPath = localPath;
		this.compress = compress;
	}
	
	@Override
	public final void run() {
		ChatMessageAdapter.hideLoadingImage(holder.adapter, holder.imageView);
        holder.layout.setForeground(null);
        holder.textView.setVisibility(View.GONE);
        // This first message carries the raw imagePath. It is only recorded in the adapter and the
        // user store and is not passed to sendMessage here.
        TcpUpAsk tcpUpAsk = (TcpUpAsk) MessageFactory.createTcpUpAsk(
                holder.targetId, 0, 1, imagePath, holder.senderId);
        tcpUpAsk.verForDBorUi.chatMsgType = 1;
        tcpUpAsk.verForDBorUi.msg_state = 1;
        tcpUpAsk.verForDBorUi.localFilePath = localPath;
        tcpUpAsk.verForDBorUi.msg_send_state = 1;
        // Both the adapter's in-memory state and the stored record are keyed by this first
        // message's msg_id.
        holder.adapter.setMessageState(tcpUpAsk.msg_id, tcpUpAsk.verForDBorUi.msg_send_state);
        holder.adapter.session.getUserStore().updateChatMsg(tcpUpAsk.msg_id, tcpUpAsk);
        String imageUrl;
		if (compress)
        	imageUrl = TBitmapUploader.splitUrl(imagePath, 1280, 720, null, holder.adapter.activity);
        else
        	imageUrl = TBitmapUploader.makeUrl(imagePath, null, holder.adapter.activity);
        // The uploaded image is sent as an HTML gallery link
        String html = String.format("<a rel=\"gallery\" title=\"\" href=\"%s\"><img class=\"message-img\" src=\"%s\"/></a>", imageUrl, imageUrl);
        // A second message holds the HTML and copies the first one's type, states and local path;
        // this is the message that gets delivered.
        TcpUpAsk htmlAsk = (TcpUpAsk) MessageFactory.createTcpUpAsk(
        		holder.targetId, 0, 1, html, holder.senderId);
        htmlAsk.verForDBorUi.chatMsgType = 1;
        htmlAsk.verForDBorUi.msg_state = 1;
        htmlAsk.verForDBorUi.localFilePath = localPath;
        htmlAsk.verForDBorUi.msg_send_state = 1;
        ForegroundAppSetting.getInstance().getChatManager().sendMessage(htmlAsk);
	}
}
