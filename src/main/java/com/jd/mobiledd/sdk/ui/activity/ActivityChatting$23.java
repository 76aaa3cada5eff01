/*
 * Runnable that shows the server's reply to a submitted evaluation as local system messages in the
 * chat. When the reply code is "1" and the chosen star equals the star_six string, an extra
 * message built from msg_six_evaed is added first. In every case the reply's own msg follows. Each
 * added message is marked read, appended to the adapter, and followed by handler code 19, a
 * system-message count increment and a scroll-total reset.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.db.ProtocolConvertBeanUtils;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.message.EnumMessageReadStatus;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.message.receive.TcpDownChatEvaluate;

class ActivityChatting$23 implements Runnable {
    final ActivityChatting activity;

    ActivityChatting$23(ActivityChatting activitychatting,
            TcpDownChatEvaluate tcpdownchatevaluate) {
        activity = activitychatting;
        result = tcpdownchatevaluate;
    }

    public void run() {
        String msg = "";
        ChatMessage chatmessage;
        // The isEmpty check keeps the equals call off a null mStar. Example: code "1" with mStar
        // equal to star_six adds two messages and raises mSystemMsgNum by 2, while any other code
        // adds one message.
        if("1".equals(result.body.code) && !TextUtils.isEmpty(activity.mStar) && activity.mStar.equals(activity.getString(R.string.star_six)))
        {
            msg = activity.getString(R.string.msg_six_evaed);
            chatmessage = ProtocolConvertBeanUtils.convertTcpDownAnswer2ChatMessage((TcpDownAnswer)MessageFactory.buildDownAnswer("common", msg, null, activity.mVenderId));
            chatmessage.messageReadStatus = EnumMessageReadStatus.READ;
            activity.mChatAdapter.addMessage(chatmessage);
            activity.mHandler.sendEmptyMessage(19);
            activity.mSystemMsgNum = activity.mSystemMsgNum + 1;
            activity.mEndlessRecyclerOnScrollListener2.setPreviousTotal(1);
        }
        // This runs whichever way the branch above went, so the reply text always appears, placed
        // after the extra message when that one was added.
        chatmessage = ProtocolConvertBeanUtils.convertTcpDownAnswer2ChatMessage((TcpDownAnswer)MessageFactory.buildDownAnswer("common", result.body.msg, null, activity.mVenderId));
        chatmessage.messageReadStatus = EnumMessageReadStatus.READ;
        activity.mChatAdapter.addMessage(chatmessage);
        activity.mHandler.sendEmptyMessage(19);
        activity.mSystemMsgNum = activity.mSystemMsgNum + 1;
        activity.mEndlessRecyclerOnScrollListener2.setPreviousTotal(1);
    }

    final TcpDownChatEvaluate result;
}
