/*
 * Runs on the database executor for a resent message. It stores the new message for the current
 * user, then updates that user's chat-list entry for the vendor with the current time, a preview
 * and the new send status.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.db.dao.LastMessageDao;
import com.jd.mobiledd.sdk.monitor.MobTrack;
import com.jd.mobiledd.sdk.utils.DateUtils;

final class SaveResendMessageTask implements Runnable {

    SaveResendMessageTask(ResendMessageClickListener resendMessageClickListener, ChatMessage chatMessage) {
        this.parent = resendMessageClickListener;
        this.message = chatMessage;
    }

    @Override
    public final void run() {
        try {
            ChatMessageDao.getInst().saveChatMsg(UserSession.getInstance().pin, this.message, ChatMessageAdapter.TAG + ".createResendDialog()");
        } catch (Exception e) {
            MobTrack.putTrack(ChatMessageAdapter.TAG + ".createResendDialog." , "", 2, e.toString(), "saveChatMsg失败", 0);
        }
        // Text messages use their content as the preview and other types use their URL. The type
        // and preview come from the old message, while the status comes from the new one.
        if (this.parent.message.body.type.equals("text")) {
            LastMessageDao.getInst().updateChatListItemMsg(UserSession.getInstance().pin, this.parent.adapter.mChatActivity.mVenderId, DateUtils.formatDateTime(DateUtils.currentTime()), this.parent.message.body.content, this.parent.message.body.type, this.message.messageSendStatus.value());
        } else {
            LastMessageDao.getInst().updateChatListItemMsg(UserSession.getInstance().pin, this.parent.adapter.mChatActivity.mVenderId, DateUtils.formatDateTime(DateUtils.currentTime()), this.parent.message.body.url, this.parent.message.body.type, this.message.messageSendStatus.value());
        }
    }

    final ResendMessageClickListener parent;
    final ChatMessage message;
}
