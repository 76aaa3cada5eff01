/*
 * Runnable that saves a new send status for one outgoing message, both on the message row found by
 * its id and mid and on the current vendor's chat-list entry for the user pin.
 */
package com.jd.mobiledd.sdk.ui.activity;

import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.db.dao.LastMessageDao;
import com.jd.mobiledd.sdk.message.BaseMessage;

class ActivityChatting$24 implements Runnable {
    final ActivityChatting activity;

    ActivityChatting$24(ActivityChatting activitychatting, BaseMessage basemessage,
            int status) {
        activity = activitychatting;
        packet = basemessage;
        sendStatus = status;
    }

    public void run() {
        ChatMessageDao.getInst().updateChatMsgSendState(packet.id, packet.mid, sendStatus);
        // The same status goes to both stores, so the list entry and the message row end up with
        // the same value.
        LastMessageDao.getInst().updateChatListItemMsgStatus(UserSession.getInstance().pin, activity.mVenderId, sendStatus);
    }

    final BaseMessage packet;
    final int sendStatus;
}
