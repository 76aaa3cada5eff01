/*
 * Posted to the UI thread when an upload fails. It hides the loading image, clears the layout's
 * foreground overlay and hides the percentage label. It then builds a new image message for the
 * file path, using targetId and senderId from the parent UploadProgressCallback, and records its
 * send state in both the adapter and the user store.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;

final class UploadFinishedRunnable implements Runnable
{
	final UploadProgressCallback parent;
	final String filePath;

  UploadFinishedRunnable(UploadProgressCallback parent, String filePath)
  {
    this.parent = parent;
    this.filePath = filePath;
  }

  @Override
  public final void run()
  {
    ChatMessageAdapter.hideLoadingImage(this.parent.adapter, this.parent.imageView);
    this.parent.layout.setForeground(null);
    this.parent.textView.setVisibility(View.GONE);
    // MessageFactory gives the new message its own msg_id, and that id keys both the adapter
    // update and the store update below.
    TcpUpAsk ask = (TcpUpAsk)MessageFactory.createTcpUpAsk(this.parent.targetId, 0, 1, this.filePath, this.parent.senderId);
    ask.verForDBorUi.chatMsgType = 1;
    ask.verForDBorUi.msg_state = 1;
    ask.verForDBorUi.localFilePath = this.filePath;
    ask.verForDBorUi.msg_send_state = 2;
    this.parent.adapter.setMessageState(ask.msg_id, ask.verForDBorUi.msg_send_state);
    this.parent.adapter.session.getUserStore().updateChatMsg(ask.msg_id, ask);
  }
}
