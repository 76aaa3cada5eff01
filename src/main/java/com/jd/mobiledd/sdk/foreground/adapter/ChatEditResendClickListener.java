/*
 * Resends a failed chat message after the user confirms in a dialog. The click closes the dialog,
 * then either warns that the network is down or rebuilds the message. Rebuilding removes the old
 * list entry and stored copy, and gives the message a fresh id, type, states and server timestamp.
 * The message is then saved, appended to the end of the list, and sent by the route its
 * chatMsgType selects.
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

/**
 * 用户重发失败消息的点击事件
 */
final class ChatEditResendClickListener implements View.OnClickListener{
	
	final ChatEditMessageAdapter adapter;
	
	final Dialog dialog;
	
	final TcpUpAsk ask;
	
	final int position;
	
	final TextView textView;
	
	final ImageView imageView;
	
	final FrameLayout layout;

    /**
     * 构造函数
     * 
     * 保存父类实例
     */
	ChatEditResendClickListener(ChatEditMessageAdapter adapter, Dialog dialog, int position, TcpUpAsk ask, TextView textView, 
			ImageView imageView, FrameLayout layout){
		this.adapter = adapter;
		this.dialog = dialog;
		this.position = position;
		this.ask = ask;
		this.textView = textView;
		this.imageView = imageView;
		this.layout = layout;
	}
	
	/**
	 * 点击重发按钮的点击事件
	 */
	@Override
	public final void onClick(final View v) {

		dialog.dismiss();
		// Without a network the list and the store are left untouched.
		if (!BaseApplication.isNetworkAvailable(adapter.activity)) {
			Logger.i(ChatEditMessageAdapter.TAG, "ChatmsgViewAdapter.resend  network is not ok");
			Toast.makeText(adapter.activity, "网络连接不可用，请稍候再试...", Toast.LENGTH_SHORT).show();
		} else {
			// The range check keeps a stale position from throwing; an out-of-range position only
			// skips the removal, and the resend still goes ahead.
			if (adapter.messages != null && !adapter.messages.isEmpty() 
					&& position >= 0 && position < adapter.messages.size()) {
				adapter.messages.remove(position);
			}
			// The stored copy is deleted under the old id before a new one is assigned below;
			// reversing the order would leave the old row in the store.
			if (!TextUtils.isEmpty(ask.msg_id)) {
				ForegroundAppSetting.getInstance().getUserStore().deleteChatMsg(ask.msg_id);
			}
			ask.msg_id = MessageFactory.creatMsgId();
			// Messages to the service desk go out as m_ask; all others as m_ask_seller.
			if ("jdserver.com".equals(ask.to)) {
				ask.type = "m_ask";
			} else {
				ask.type = "m_ask_seller";
			}

			ask.verForDBorUi.msg_state = 1;
			ask.verForDBorUi.msg_send_state = 4;
			ask.timestamp = DateUtils.currentServerTime();

			// Saving, appending and selecting getCount() - 1 put the resent message at the bottom
			// of the list, after any newer messages.
			ForegroundAppSetting.getInstance().getUserStore().saveChatMsg(ask.from, ask);
			adapter.messages.add(ask);
			adapter.notifyDataSetChanged();
			adapter.listView.setSelection(adapter.getCount() - 1);

			// Type 0 is sent directly with the current user aid, 3 goes through a FileUploadTask
			// that reports to the adapter's broadcast listener, and 1 is re-uploaded as an image
			// from body.msgtext.D with the row's views; any other type is saved and shown but not
			// sent.
			if (ask.verForDBorUi.chatMsgType == 0) {
				ask.aid = ForegroundAppSetting.getInstance().userAid;
				ForegroundAppSetting.getInstance().getChatManager().sendChatMessage(ask);
			} else if (ask.verForDBorUi.chatMsgType == 3) {
				new FileUploadTask(adapter.broadcastListener).execute(ask);
			} else if (ask.verForDBorUi.chatMsgType == 1) {
				adapter.uploadImage(ask.body.msgtext.D, ask.msg_id, ask.to, 
						textView, imageView, layout);
			}
		}
	}

}
