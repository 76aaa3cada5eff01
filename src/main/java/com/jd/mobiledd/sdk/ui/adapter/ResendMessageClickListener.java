/*
 * Handles a click in the resend dialog for a failed message. It closes the dialog, removes the old
 * message from the adapter's list and from the database, and builds a fresh up-ask from the old
 * body and the chat activity's current conversation fields. The new message is saved in the
 * background, appended to the list, shown and scrolled to. Types other than image and voice are
 * sent at once.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

import com.jd.mobiledd.sdk.ThreadPool.DBTaskExecutor;
import com.jd.mobiledd.sdk.core.ServiceManager;
import com.jd.mobiledd.sdk.db.ProtocolConvertBeanUtils;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.message.EnumMessageReadStatus;
import com.jd.mobiledd.sdk.message.EnumMessageSendStatus;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.utils.Logger;

final class ResendMessageClickListener implements View.OnClickListener {

    ResendMessageClickListener(ChatMessageAdapter chatMessageAdapter, Dialog dialog, ChatMessage chatMessage, int position) {
        this.adapter = chatMessageAdapter;
        this.dialog = dialog;
        this.message = chatMessage;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        Logger.d(ChatMessageAdapter.TAG, "------ ChatMsgViewAdapter.resend  network is ok , msg id is->" + this.message.id);
        // The bounds check skips a stale position. For example, position 5 in a list of 5 items is
        // not removed, so the old entry stays and the new copy is only appended.
        if (this.adapter.mMessages != null && !this.adapter.mMessages.isEmpty() && position >= 0 && position < this.adapter.mMessages.size()) {
            this.adapter.mMessages.remove(position);
        }
        if (!TextUtils.isEmpty(this.message.id)) {
            // An empty id means there is no stored row to delete, so no delete task is queued.
            DBTaskExecutor.getInstance().execute(new DeleteChatMsgTask(this));
        }
        TcpUpAsk tcpUpAsk = (TcpUpAsk) MessageFactory.buildUpAskFull(this.message.body.duration, this.message.body.type, this.message.body.content, this.message.body.url, this.message.body.thumbnail, this.adapter.mChatActivity.mGroupId, this.message.body.chatinfo.venderId, this.adapter.mChatActivity.mPid, this.adapter.mChatActivity.mOrderId, this.adapter.mChatActivity.mEntry, this.adapter.mChatActivity.mWaiterAppId, this.message.body.title, this.message.body.image, this.message.body.desc);
        ChatMessage convertTcpUpAsk2ChatMessage = ProtocolConvertBeanUtils.convertTcpUpAsk2ChatMessage(tcpUpAsk);
        // The new message keeps the old local file path and is marked read and sending, so the
        // list draws it in the sending state.
        convertTcpUpAsk2ChatMessage.file_path = this.message.file_path;
        convertTcpUpAsk2ChatMessage.messageReadStatus = EnumMessageReadStatus.READ;
        convertTcpUpAsk2ChatMessage.messageSendStatus = EnumMessageSendStatus.MSG_SENDING;
        DBTaskExecutor.getInstance().execute(new SaveResendMessageTask(this, convertTcpUpAsk2ChatMessage));
        this.adapter.mMessages.add(convertTcpUpAsk2ChatMessage);
        this.adapter.notifyDataSetChanged();
        this.adapter.mRecyclerView.smoothScrollToPosition(this.adapter.getMessageCount() - 1);
        // Image and voice messages are sent after their upload completes
        if (!"image".equals(tcpUpAsk.body.type) && !"voice".equals(tcpUpAsk.body.type)) {
            ServiceManager.getInstance();
            ServiceManager.sendMessage(tcpUpAsk);
        }
    }

    final ChatMessageAdapter adapter;
    final Dialog dialog;
    final ChatMessage message;
    final int position;
}
