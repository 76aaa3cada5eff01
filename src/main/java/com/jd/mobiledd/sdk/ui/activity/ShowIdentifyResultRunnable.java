/*
 * Shows an identification result as a read local system message: a "common" answer is built with
 * the result's url as its third argument, the result data is attached as identifyBody, and the
 * message is appended with a scroll request and counted in mSystemMsgNum.
 */
package com.jd.mobiledd.sdk.ui.activity;

import com.jd.mobiledd.sdk.db.ProtocolConvertBeanUtils;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.message.EnumMessageReadStatus;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.message.receive.TcpDownChatMessageResult;

class ShowIdentifyResultRunnable implements Runnable {
    private final ActivityChatting activity;
    private final TcpDownChatMessageResult result;

    ShowIdentifyResultRunnable(ActivityChatting activity, TcpDownChatMessageResult result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void run() {
        // result.body.data is dereferenced without checks, so a result lacking it throws before
        // anything is shown.
        TcpDownAnswer tcpDown = (TcpDownAnswer) MessageFactory.buildDownAnswer("common", null, result.body.data.url, activity.mVenderId);
        ChatMessage mesMessage = ProtocolConvertBeanUtils.convertTcpDownAnswer2ChatMessage(tcpDown);
        mesMessage.identifyBody = result.body.data;
        mesMessage.messageReadStatus = EnumMessageReadStatus.READ;
        activity.mChatAdapter.addMessage(mesMessage);
        activity.mHandler.sendEmptyMessage(19);
        activity.mSystemMsgNum++;
        activity.mEndlessRecyclerOnScrollListener2.setPreviousTotal(1);
    }
}
