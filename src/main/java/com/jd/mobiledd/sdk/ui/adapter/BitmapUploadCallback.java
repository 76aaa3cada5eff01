/*
 * Receives upload events for one image message and connects them to the chat UI and the local
 * database. On success it hands the returned URL to a BitmapSendImageTask on the UI thread, and
 * that task sends the message. On cancel or failure it queues a UI task that hides the spinner and
 * marks the message failed. It then writes the failed state to the message table and to the
 * current user's chat-list entry for the vendor.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.db.dao.LastMessageDao;
import com.jd.mobiledd.sdk.http.protocol.TBitmapUploader;
import com.jd.mobiledd.sdk.message.EnumMessageSendStatus;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.UserSession;

final class BitmapUploadCallback implements TBitmapUploader.UploadListener {

    /**
     * Holds the adapter and the message being uploaded, which the posted tasks read through these
     * fields.
     */
    BitmapUploadCallback(ChatMessageAdapter chatMessageAdapter, ChatMessage chatMessage) {
        this.adapter = chatMessageAdapter;
        this.message = chatMessage;
    }

    @Override
    public final void onStart() {
        Logger.d(ChatMessageAdapter.TAG, "------ ChatMsgViewAdapter.uploadBitmapMessage, onStart() ------");
    }

    @Override
    public final void onCancel() {
        Logger.d(ChatMessageAdapter.TAG, "------ ChatMsgViewAdapter.uploadBitmapMessage, onStop() ------");
        this.adapter.mChatActivity.runOnUiThread(new BitmapUploadStopTask(this));
        // These status writes run on the listener's calling thread, not inside the posted UI task.
        ChatMessageDao.getInst().updateChatMsgSendState(this.message.id, this.message.mid, EnumMessageSendStatus.MSG_FAILED.value());
        LastMessageDao.getInst().updateChatListItemMsgStatus(UserSession.getInstance().pin, this.adapter.mChatActivity.mVenderId, EnumMessageSendStatus.MSG_FAILED.value());
    }

    @Override
    public final void onFailure() {
        Logger.d(ChatMessageAdapter.TAG, "------ ChatMsgViewAdapter.uploadBitmapMessage, onError() ------");
        this.adapter.mChatActivity.runOnUiThread(new BitmapUploadErrorTask(this));
        // Failure does the same work as cancel and differs only in its log line and its UI task
        // class.
        ChatMessageDao.getInst().updateChatMsgSendState(this.message.id, this.message.mid, EnumMessageSendStatus.MSG_FAILED.value());
        LastMessageDao.getInst().updateChatListItemMsgStatus(UserSession.getInstance().pin, this.adapter.mChatActivity.mVenderId, EnumMessageSendStatus.MSG_FAILED.value());
    }

    @Override
    public final void onSuccess(String url) {
        Logger.d(ChatMessageAdapter.TAG, "------ ChatMsgViewAdapter.uploadBitmapMessage, onCompleted(), url: " + url + " ------");
        // Sending waits until the upload yields a URL, so nothing is sent on cancel or failure.
        this.adapter.mChatActivity.runOnUiThread(new BitmapSendImageTask(this, url));
    }

    final ChatMessageAdapter adapter;
    final ChatMessage message;
}
