/*
 * Shows a skill-group guide as a local system message: for a TcpDownChatGuide packet it builds a
 * "common" answer, attaches a copy of the guide's data as skillList, marks it read, appends it,
 * asks the handler to scroll and counts it in mSystemMsgNum. Any other packet type is ignored.
 */
package com.jd.mobiledd.sdk.ui.activity;

import com.jd.mobiledd.sdk.db.ProtocolConvertBeanUtils;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.EnumMessageReadStatus;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.message.receive.TcpDownChatGuide;

import java.util.ArrayList;

class ShowChatGuideRunnable implements Runnable {
    private final ActivityChatting activity;
    private final BaseMessage packet;

    ShowChatGuideRunnable(ActivityChatting activity, BaseMessage packet) {
        this.activity = activity;
        this.packet = packet;
    }

    @Override
    public void run() {
        if (packet instanceof TcpDownChatGuide) {
            // Copied into a new list below, so later changes to the packet's list do not reach the
            // message; a null list leaves skillList as the conversion produced it.
            ArrayList data = ((TcpDownChatGuide) packet).body.data;
            TcpDownAnswer tcpDown = (TcpDownAnswer) MessageFactory.buildDownAnswer("common", "技能组消息", null, activity.mVenderId);
            ChatMessage mesMessage = ProtocolConvertBeanUtils.convertTcpDownAnswer2ChatMessage(tcpDown);
            if (data != null) {
                mesMessage.skillList = new ArrayList<>(data);
            }
            mesMessage.messageReadStatus = EnumMessageReadStatus.READ;
            activity.mChatAdapter.addMessage(mesMessage);
            activity.mHandler.sendEmptyMessage(19);
            activity.mSystemMsgNum++;
            activity.mEndlessRecyclerOnScrollListener2.setPreviousTotal(1);
        }
    }
}
