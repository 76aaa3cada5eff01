/*
 * Runnable that marks a chat message as evaluated in the database and then hands the same message
 * to the activity's handler under code 25.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.os.Message;

import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;

class ActivityChatting$25 implements Runnable {
    final ActivityChatting activity;

    ActivityChatting$25(ActivityChatting activitychatting, ChatMessage chatmessage) {
        activity = activitychatting;
        chatMessage = chatmessage;
    }

    public void run() {
        // The update runs first, so the handler is notified only after the row has been changed to
        // "evaed".
        ChatMessageDao.getInst().updateEvaType(UserSession.getInstance().pin, activity.mVenderId, "evaed", chatMessage.id);
        Message message = activity.mHandler.obtainMessage();
        message.what = 25;
        message.obj = chatMessage;
        activity.mHandler.sendMessage(message);
    }

    final ChatMessage chatMessage;
}
