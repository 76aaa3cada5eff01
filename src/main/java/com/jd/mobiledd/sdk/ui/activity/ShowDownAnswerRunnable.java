/*
 * Displays an answer received from the server: converts it to a chat message, marks it sent
 * successfully and appends it with a scroll request.
 */
package com.jd.mobiledd.sdk.ui.activity;

import com.jd.mobiledd.sdk.db.ProtocolConvertBeanUtils;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.message.EnumMessageReadStatus;
import com.jd.mobiledd.sdk.message.EnumMessageSendStatus;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;

class ShowDownAnswerRunnable implements Runnable {
    private final ActivityChatting activity;
    private final TcpDownAnswer tcpDownAnswer;

    ShowDownAnswerRunnable(ActivityChatting activity, TcpDownAnswer tcpDownAnswer) {
        this.activity = activity;
        this.tcpDownAnswer = tcpDownAnswer;
    }

    @Override
    public void run() {
        ChatMessage message = ProtocolConvertBeanUtils.convertTcpDownAnswer2ChatMessage(tcpDownAnswer);
        // Otherwise the read status stays whatever the conversion produced.
        if (activity.mIsUnRead) { // 标记的未读消息,通过此标记直接显示为已读
            message.messageReadStatus = EnumMessageReadStatus.READ;
        }
        // Unlike the locally built system messages, this one does not change mSystemMsgNum.
        message.messageSendStatus = EnumMessageSendStatus.MSG_SUCCESS;
        activity.mChatAdapter.addMessage(message);
        activity.mHandler.sendEmptyMessage(19);
        activity.mEndlessRecyclerOnScrollListener2.setPreviousTotal(1);
    }
}
