/*
 * Resend confirmation for a failed outgoing message. After closing the dialog it requires a
 * network connection. It then removes the old row, deletes the record stored under the old id,
 * assigns a new id, type, state and timestamp, saves and appends the message, and scrolls to it.
 * chatMsgType then picks the channel: 0 sends through the chat manager, 3 starts a FileUploadTask
 * and 1 uploads the image again with the row's views; any other type is only saved again. When
 * offline, the message is left untouched and a toast is shown.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.mobiledd.sdk.BaseApplication;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.mobiledd.sdk.utils.FileUploadTask;
import com.jd.mobiledd.sdk.utils.Logger;

final class ResendMessageClickListener implements View.OnClickListener
{
  final int position;
  final Dialog dialog;
  final TcpUpAsk ask;
  final TextView textView;
  final ImageView imageView;
  final FrameLayout layout;
  final ChatMessageAdapter adapter;

  ResendMessageClickListener(ChatMessageAdapter adapter, Dialog dialog, TcpUpAsk ask, int position, TextView textView, ImageView imageView, FrameLayout layout)
  {
    this.adapter = adapter;
    this.dialog = dialog;
    this.ask = ask;
    this.position = position;
    this.textView = textView;
    this.imageView = imageView;
    this.layout = layout;
  }

  @Override
  public final void onClick(View view)
  {
	 // The dialog closes before the network check, so it is gone even when the resend is refused.
	 this.dialog.dismiss();
	      if (BaseApplication.isNetworkAvailable((this.adapter.activity)))
	      {
	        Logger.i(ChatMessageAdapter.TAG, "ChatmsgViewAdapter.resend  network is ok , msg id is->" + this.ask.msg_id);
	        // Position is checked against the current list size; an out-of-range value skips the
	        // removal, but the message is still appended below.
	        if ((this.adapter.messages != null) && (!this.adapter.messages.isEmpty()) && (this.position >= 0) && (this.position < this.adapter.messages.size()))
	          this.adapter.messages.remove(this.position);
	        if (!TextUtils.isEmpty(this.ask.msg_id))
	          ForegroundAppSetting.getInstance().getUserStore().deleteChatMsg(this.ask.msg_id);
	        // The record under the old id was deleted just above, so after saving only the record
	        // under this new id remains.
	        this.ask.msg_id = MessageFactory.creatMsgId();
	        if ("jdserver.com".equals(this.ask.to))
	          this.ask.type = "m_ask";
	        else
	          this.ask.type = "m_ask_seller";
	        this.ask.verForDBorUi.msg_state = 1;
	        this.ask.verForDBorUi.msg_send_state = 4;
	        this.ask.timestamp = DateUtils.currentServerTime();
	        ForegroundAppSetting.getInstance().getUserStore().saveChatMsg(this.ask.from, this.ask);
	        this.adapter.messages.add(this.ask);
	        this.adapter.notifyDataSetChanged();
	        this.adapter.listView.setSelection(this.adapter.getCount() - 1);
	        // Only type 0 sets aid; the file and image channels do not.
	        if (this.ask.verForDBorUi.chatMsgType == 0)
	        {
	          this.ask.aid = ForegroundAppSetting.getInstance().userAid;
	          ForegroundAppSetting.getInstance().getChatManager().sendMessage(this.ask);
	          return;
	        }
	        if (this.ask.verForDBorUi.chatMsgType == 3)
	        {
	          new FileUploadTask(this.adapter.broadcastListener).execute(new TcpUpAsk[] { this.ask });
	          return;
	        }
	        // Image resend reuses the path held in body.msgtext.D together with the new msg_id.
	        if (this.ask.verForDBorUi.chatMsgType == 1)
	          this.adapter.uploadImage(this.ask.body.msgtext.D, this.ask.msg_id, this.ask.to, this.textView, this.imageView, this.layout);
	        // Any other chatMsgType stops here: the message is saved and shown but not sent.
	        return;
	      }

	      Logger.i(ChatMessageAdapter.TAG, "ChatmsgViewAdapter.resend  network is not ok");
	      Toast.makeText((this.adapter.activity), "网络连接不可用，请稍候再试...", Toast.LENGTH_SHORT).show();
  }
}
