/*
 * Marks stored unread chat messages as read for the current session pin and the vender id carried
 * in the received answer's chat info.
 */
package com.jd.mobiledd.sdk.ui.activity;

import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;

class MarkReadRunnable implements Runnable {
    private final ActivityChatting activity;
    private final TcpDownAnswer tcpDownAnswer;

    MarkReadRunnable(ActivityChatting activity, TcpDownAnswer tcpDownAnswer) {
        this.activity = activity;
        this.tcpDownAnswer = tcpDownAnswer;
    }

    @Override
    public void run() {
        // The body and chatinfo chain is dereferenced without checks, so an answer lacking either
        // throws here.
        ChatMessageDao.getInst().updateChatMsgUnreadStatetoReadState(UserSession.getInstance().pin, tcpDownAnswer.body.chatinfo.venderId);
    }
}
