/*
 * Runnable that turns a received chat-message result into a local system message linked to
 * result.body.data.url, then appends it to the chat adapter and posts code 19 to the activity's
 * handler. It also raises the activity's system-message counter by one and resets the scroll
 * listener's previous total to 1.
 */
package com.jd.mobiledd.sdk.ui.activity;

import com.jd.mobiledd.sdk.db.ProtocolConvertBeanUtils;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.message.EnumMessageReadStatus;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.message.receive.TcpDownChatMessageResult;

class ActivityChatting$20 implements Runnable {
    final ActivityChatting activity;

    ActivityChatting$20(ActivityChatting activitychatting,
            TcpDownChatMessageResult tcpdownchatmessageresult) {
        activity = activitychatting;
        result = tcpdownchatmessageresult;
    }

    public void run() {
        ChatMessage chatmessage = ProtocolConvertBeanUtils.convertTcpDownAnswer2ChatMessage((TcpDownAnswer)MessageFactory.buildDownAnswer("common", null, result.body.data.url, activity.mVenderId));
        // The whole data payload is kept on the message beside its url, and the message is stored
        // as already read because it is built locally from a server result.
        chatmessage.identifyBody = result.body.data;
        chatmessage.messageReadStatus = EnumMessageReadStatus.READ;
        activity.mChatAdapter.addMessage(chatmessage);
        activity.mHandler.sendEmptyMessage(19);
        // The counter increment and the scroll reset follow each added system message, as in the
        // evaluation runnable.
        activity.mSystemMsgNum = activity.mSystemMsgNum + 1;
        activity.mEndlessRecyclerOnScrollListener2.setPreviousTotal(1);
    }

    final TcpDownChatMessageResult result;
}
