/*
 * Runnable that stores vendor info received from the server as the chat-list entry for the current
 * user pin. It writes only when the activity has a waiter app id and the reply carries a vendor
 * name; otherwise the built LastMessage is dropped. How the chat was opened decides whether the
 * entry is replaced with a new time or keeps its old one.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.db.bean.LastMessage;
import com.jd.mobiledd.sdk.db.dao.LastMessageDao;
import com.jd.mobiledd.sdk.message.EnumLastMessageType;
import com.jd.mobiledd.sdk.message.receive.TcpDownChatVenderInfo;

class ActivityChatting$21 implements Runnable {
    final ActivityChatting activity;

    ActivityChatting$21(ActivityChatting activitychatting,
            TcpDownChatVenderInfo tcpdownchatvenderinfo) {
        activity = activitychatting;
        result = tcpdownchatvenderinfo;
    }

    public void run() {
        LastMessage lastmessage = new LastMessage();
        lastmessage.venderId = result.body.venderId;
        // Both values are required, so an entry missing the app id or the vendor name is skipped
        // rather than written half-filled.
        if(!TextUtils.isEmpty(activity.mWaiterAppId) && !TextUtils.isEmpty(result.body.venderName))
        {
            lastmessage.appId = activity.mWaiterAppId;
            lastmessage.type = result.body.type;
            lastmessage.venderName = result.body.venderName;
            lastmessage.avatar = result.body.avatar;
            // The pid is attached only for brand-type entries, and only when the activity actually
            // has one.
            if (lastmessage.type == EnumLastMessageType.BRAND.value() && !TextUtils.isEmpty(activity.mPid)) {
                lastmessage.pid = activity.mPid;
            }
            // Entries opened from the global ask entry keep their previous timestamp
            if (!"com.jd.start.dd.globalask".equals(activity.mFrom)) {
                LastMessageDao.getInst().replaceChatItem(UserSession.getInstance().pin, lastmessage);
            } else {
                LastMessageDao.getInst().replaceChatItemWithOutTime(UserSession.getInstance().pin, lastmessage);
            }
        }
    }

    final TcpDownChatVenderInfo result;
}
