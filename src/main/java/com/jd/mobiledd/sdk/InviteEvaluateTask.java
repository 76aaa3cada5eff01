/*
 * Handles an incoming evaluation-invite message as a Runnable. It drops the message if
 * ChatMessageDao reports the same message id for the current pin and vendor. Otherwise it converts
 * the message with ProtocolConvertBeanUtils and posts the result on the default EventBus.
 */
package com.jd.mobiledd.sdk;

import android.content.Context;

import com.jd.mobiledd.sdk.db.ProtocolConvertBeanUtils;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.receive.TcpDownChatInviteEvaluate;

import de.greenrobot.event.EventBus;

final class InviteEvaluateTask implements Runnable {

    final MessageObserver observer;
    final BaseMessage message;
    final Context context;

    InviteEvaluateTask(MessageObserver observer, BaseMessage message, Context context) {
        this.observer = observer;
        this.message = message;
        this.context = context;
    }

    @Override
    public final void run() {
        // The cast assumes message is a TcpDownChatInviteEvaluate, and any other type throws
        // ClassCastException.
        boolean b = ChatMessageDao.getInst().IsRepeatedMsg(UserSession.getInstance().pin, ((TcpDownChatInviteEvaluate) message).body.venderId, message.mid);
        if (b) {
            return;
        }
        BaseMessage evaluateMessage = ProtocolConvertBeanUtils.handleTcpDownChatInviteEvaluate(context, message);
        EventBus.getDefault().post(evaluateMessage);
    }
}
