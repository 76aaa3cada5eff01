/*
 * Runnable that reloads the chat data list with the newest stored messages for the current user
 * pin and vendor. It then posts handler code 20 if both the adapter and the loaded list exist.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.utils.Logger;

class ActivityChatting$6 implements Runnable {
    final ActivityChatting activity;

    ActivityChatting$6(ActivityChatting activitychatting) {
        activity = activitychatting;
    }

    public void run() {
        // Nothing is loaded without a data list, a pin and a vendor id.
        if(activity.mChatDataArrays == null || TextUtils.isEmpty(UserSession.getInstance().pin) || TextUtils.isEmpty(activity.mVenderId))
            return;
        activity.mChatDataArrays.clear();
        int dbMsgCount = ChatMessageDao.getInst().getChatMsgNumber(UserSession.getInstance().pin, activity.mVenderId);
        Logger.d(ActivityChatting.TAG, "ChatFragment: initChatData() dbMsgCount: " + dbMsgCount);
        // Load at most the latest 10 messages
        int start = dbMsgCount;
        int size = 10;
        start -= size;
        if(start < 0)
            start = 0;
        // Example: 25 stored messages give start 15 and size 10, 4 give start 0 and size 4, and
        // none give start 0 and size 0.
        size = dbMsgCount - start;
        // The list reference is replaced by the query result, so the clear above only empties the
        // old instance.
        activity.mChatDataArrays = ChatMessageDao.getInst().getChatMsgLimit(UserSession.getInstance().pin, activity.mVenderId, start, size, false);
        if(activity.mChatAdapter != null && activity.mChatDataArrays != null)
            activity.mHandler.sendEmptyMessage(20);
    }
}
