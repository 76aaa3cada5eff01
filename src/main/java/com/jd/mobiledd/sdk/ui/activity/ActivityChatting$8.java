/*
 * Runnable that handles unread messages for the chat and then deletes the current vendor's draft
 * messages for the user pin, matched by the MSG_DRAFT send-status value.
 */
package com.jd.mobiledd.sdk.ui.activity;

import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.message.EnumMessageSendStatus;

class ActivityChatting$8 implements Runnable {
    final ActivityChatting activity;

    ActivityChatting$8(ActivityChatting activitychatting) {
        activity = activitychatting;
    }

    public void run() {
        activity.handleUnReadMsg();
        ChatMessageDao.getInst().deleteDraftChatMsg(UserSession.getInstance().pin, activity.mVenderId, EnumMessageSendStatus.MSG_DRAFT.value());
    }
}
