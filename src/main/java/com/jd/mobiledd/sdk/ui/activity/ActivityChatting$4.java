/*
 * Runnable that, for the current user pin and vendor, calls updateProgressToSendFailChatMsg for
 * image messages and handles unread messages. It then reloads the user's total unread count and
 * posts handler code 21.
 */
package com.jd.mobiledd.sdk.ui.activity;

import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;

class ActivityChatting$4 implements Runnable {
    final ActivityChatting activity;

    ActivityChatting$4(ActivityChatting activitychatting) {
        activity = activitychatting;
    }

    public void run() {
        ChatMessageDao.getInst().updateProgressToSendFailChatMsg(UserSession.getInstance().pin, activity.mVenderId, "image");
        activity.handleUnReadMsg();
        // The count is read after handleUnReadMsg and stored before code 21 is posted, so the
        // handler sees the value as of that call.
        activity.mUnReadMsgNum = ChatMessageDao.getInst().getUnreadChatMsgNumber(UserSession.getInstance().pin);
        activity.mHandler.sendEmptyMessage(21);
    }
}
