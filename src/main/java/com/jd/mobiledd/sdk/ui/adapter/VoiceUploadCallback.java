/*
 * Receives the upload result for one voice message. On success it sends a voice up-ask over the
 * TCP service carrying the uploaded URL and the clip duration, unless the chat has no vendor id.
 * On failure or cancel it queues a UI task that marks the message failed, then writes the failed
 * state to the message row and to the vendor's chat-list entry.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.core.ServiceManager;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.db.dao.LastMessageDao;
import com.jd.mobiledd.sdk.http.protocol.TFileUploader;
import com.jd.mobiledd.sdk.message.EnumMessageSendStatus;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.ToastUtil;
import com.jd.mobiledd.sdk.UserSession;

final class VoiceUploadCallback implements TFileUploader.ProgressListener {

    VoiceUploadCallback(ChatMessageAdapter chatMessageAdapter, ChatMessage chatMessage) {
        this.adapter = chatMessageAdapter;
        this.message = chatMessage;
    }

    @Override
    public final void onSuccess(String url) {
        Logger.d(ChatMessageAdapter.TAG, "------ ChatMsgViewAdapter.UploadVoiceMessage, onCompleted() ------");
        // The vendor check and the send run inside the callback itself, not in a task posted with
        // runOnUiThread as on the image path.
        if (TextUtils.isEmpty(this.adapter.mChatActivity.mVenderId)) {
            ToastUtil.showShort(this.adapter.mChatActivity.getString(R.string.no_service_tips));
        } else {
            // The message id, duration and vendor come from the stored message, and the remaining
            // conversation fields come from the chat activity at send time.
            TcpUpAsk tcpUpAsk = (TcpUpAsk) MessageFactory.buildUpAsk(this.message.body.duration, "voice", url, this.adapter.mChatActivity.mGroupId, this.message.body.chatinfo.venderId, this.adapter.mChatActivity.mPid, this.adapter.mChatActivity.mOrderId, this.adapter.mChatActivity.mEntry, this.message.id, this.adapter.mChatActivity.mWaiterAppId);
            ServiceManager.getInstance();
            ServiceManager.sendMessage(tcpUpAsk);
        }
    }

    @Override
    public final void onFailure() {
        Logger.d(ChatMessageAdapter.TAG, "------ ChatMsgViewAdapter.UploadVoiceMessage, onError() ------");
        this.adapter.mChatActivity.runOnUiThread(new VoiceUploadErrorTask(this));
        // These writes run on the callback's thread, outside the UI task queued just above.
        ChatMessageDao.getInst().updateChatMsgSendState(this.message.id, this.message.mid, EnumMessageSendStatus.MSG_FAILED.value());
        LastMessageDao.getInst().updateChatListItemMsgStatus(UserSession.getInstance().pin, this.adapter.mChatActivity.mVenderId, EnumMessageSendStatus.MSG_FAILED.value());
    }

    @Override
    public final void onCancel() {
        Logger.d(ChatMessageAdapter.TAG, "------ ChatMsgViewAdapter.UploadVoiceMessage, onStop() ------");
        this.adapter.mChatActivity.runOnUiThread(new VoiceUploadStopTask(this));
        // Cancel does the same work as failure and differs only in its log line and its UI task
        // class.
        ChatMessageDao.getInst().updateChatMsgSendState(this.message.id, this.message.mid, EnumMessageSendStatus.MSG_FAILED.value());
        LastMessageDao.getInst().updateChatListItemMsgStatus(UserSession.getInstance().pin, this.adapter.mChatActivity.mVenderId, EnumMessageSendStatus.MSG_FAILED.value());
    }

    final ChatMessageAdapter adapter;
    final ChatMessage message;
}
