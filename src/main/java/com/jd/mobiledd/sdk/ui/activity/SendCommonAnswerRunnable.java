/*
 * Inserts a locally built "common" answer with the given text into the chat list as an
 * already-read message, then posts 19 so the list scrolls to it.
 */
package com.jd.mobiledd.sdk.ui.activity;

import com.jd.mobiledd.sdk.db.ProtocolConvertBeanUtils;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.message.EnumMessageReadStatus;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;

class SendCommonAnswerRunnable implements Runnable {
    private final ActivityChatting activity;
    private final String content;

    SendCommonAnswerRunnable(ActivityChatting activity, String content) {
        this.activity = activity;
        this.content = content;
    }

    @Override
    public void run() {
        TcpDownAnswer tcpDown = (TcpDownAnswer) MessageFactory.buildDownAnswer("common", content, null, activity.mVenderId);
        ChatMessage mesMessage = ProtocolConvertBeanUtils.convertTcpDownAnswer2ChatMessage(tcpDown);
        mesMessage.messageReadStatus = EnumMessageReadStatus.READ;
        activity.mChatAdapter.addMessage(mesMessage);
        activity.mHandler.sendEmptyMessage(19);
        // Counts this message as locally generated; ShowDownAnswerRunnable, which shows received
        // answers, does not increment this counter.
        activity.mSystemMsgNum++;
        activity.mEndlessRecyclerOnScrollListener2.setPreviousTotal(1);
    }
}
