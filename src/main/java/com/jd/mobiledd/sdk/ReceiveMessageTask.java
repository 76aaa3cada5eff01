/*
 * Processes one incoming chat message in two stages, each in its own try block. The first stage
 * returns early on a duplicate message id for the current pin and vendor; otherwise it sends a
 * TcpUpConfirm acknowledgement, and a failure there is logged and tracked without stopping the
 * second stage. The second stage converts the message to a ChatMessage and refreshes the
 * session-list entry when the message is newer. When ActivityStack is not enabled, it also marks
 * the session shown and asks the observer to notify for received messages. Failures there are
 * logged and reported through MobTrack.
 */
package com.jd.mobiledd.sdk;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.db.ProtocolConvertBeanUtils;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.db.bean.LastMessage;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.db.dao.LastMessageDao;
import com.jd.mobiledd.sdk.core.ServiceManager;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.EnumMessageDirection;
import com.jd.mobiledd.sdk.message.EnumMessageSendStatus;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.message.request.TcpUpConfirm;
import com.jd.mobiledd.sdk.monitor.MobTrack;
import com.jd.mobiledd.sdk.utils.ActivityStack;
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.mobiledd.sdk.utils.Logger;

import java.util.ArrayList;

final class ReceiveMessageTask implements Runnable {

    final MessageObserver observer;
    final BaseMessage message;

    ReceiveMessageTask(MessageObserver observer, BaseMessage message) {
        this.observer = observer;
        this.message = message;
    }

    @Override
    public final void run() {
        try {
            // A duplicate returns from run entirely, so there is neither an ack nor storage. If
            // this check throws, the catch below logs it and the storage stage still runs.
            boolean b = ChatMessageDao.getInst().IsRepeatedMsg(UserSession.getInstance().pin,
                    ((TcpDownAnswer) message).body.chatinfo.venderId, message.mid);
            if (b) {
                return;
            }

            ServiceManager.getInstance();
            // The ack body echoes the sender's pin, the message id and the sender's app. It goes
            // back to the sender's pin, carries this session's aid and pin, and uses a fresh
            // message id.
            TcpUpConfirm.Body body = new TcpUpConfirm.Body(message.from.pin, message.mid,
                    message.from.app);
            ArrayList<TcpUpConfirm.Body> bodies = new ArrayList<TcpUpConfirm.Body>();
            bodies.add(body);
            TcpUpConfirm ack = new TcpUpConfirm(MessageFactory.generateMessageId(),
                    UserSession.getInstance().aid, UserSession.getInstance().pin, message.from.pin, 0L,
                    bodies);
            ServiceManager.sendMessage4(ack);
        } catch (Exception e) {
            Logger.e(MessageObserver.TAG, "MessageObserver() ->onReceive  >>> send ACK failed");
            MobTrack.putTrack(MessageObserver.TAG + ".onReceive.chat_message", "tcp", 2, message.toString(), "", 0);
            e.printStackTrace();
        }

        /**
         * 消息落库并更新sessionlist
         */
        try {
            /**
             * 收到普通消息消息之后时
             */
            ChatMessage chatMessage = ProtocolConvertBeanUtils.handleTcpDownAnswer(message);
            if (chatMessage == null) {
                Logger.e(MessageObserver.TAG, "MessageObserver() ->onReceive  >>> chatMessage is null");
                return;
            }

            // 普通消息，弹消息通知
            TcpDownAnswer tcpDownAnswer = (TcpDownAnswer) message;
            if (tcpDownAnswer.body != null) {
                if (TextUtils.isEmpty(tcpDownAnswer.body.type)) {
                    Logger.e(MessageObserver.TAG, "MessageObserver() ->onReceive  >>> tcpDownAnswer.body.type is empty");

                    MobTrack.putTrack(MessageObserver.TAG + ".onReceive.chat_message", "tcp", 2, message.toString(), "", 0);
                    return;
                }

                // 判断是否更新会话列表消息
                LastMessage msgped = (LastMessage) LastMessageDao.getInst().findChatListItem(UserSession.getInstance().pin, tcpDownAnswer.body.chatinfo.venderId);
                // The session-list entry changes only when this message's timestamp is strictly
                // later than the stored time, so an equal time leaves it unchanged.
                if (DateUtils.toTimestamp(tcpDownAnswer.datetime) > msgped.time) {
                    // Text messages store their content as the preview, and every other type
                    // stores its url.
                    if ("text".equals(tcpDownAnswer.body.type)) {
                        LastMessageDao.getInst().updateChatListItemMsg(UserSession.getInstance().pin, tcpDownAnswer.body.chatinfo.venderId,
                                DateUtils.toTimestamp(message.datetime), tcpDownAnswer.body.content, tcpDownAnswer.body.type, EnumMessageSendStatus.MSG_SUCCESS.value());
                    } else {
                        LastMessageDao.getInst().updateChatListItemMsg(UserSession.getInstance().pin, tcpDownAnswer.body.chatinfo.venderId,
                                DateUtils.toTimestamp(message.datetime), tcpDownAnswer.body.url, tcpDownAnswer.body.type, EnumMessageSendStatus.MSG_SUCCESS.value());
                    }
                }

                if (!ActivityStack.getInstance().isEnabled()) {
                    // 将会话显示标记设为1，收到的消息发通知
                    LastMessageDao.getInst().updateChatListItemIsShow(UserSession.getInstance().pin, ((TcpDownAnswer) message).body.chatinfo.venderId, 1);
                    // The show flag is set for every message in this branch, but only messages the
                    // converter marked as received trigger a notification.
                    if (chatMessage.msg_direction == EnumMessageDirection.RECEIVER) {
                        observer.onHandleNotification(message);
                    }
                }
            } else {
                Logger.e(MessageObserver.TAG, "MessageObserver() ->onReceive  >>> tcpDownAnswer.body is empty");

                MobTrack.putTrack(MessageObserver.TAG + ".onReceive.chat_message", "tcp", 2, message.toString(), "", 0);
                return;
            }
        } catch (Exception e) {
            Logger.e(MessageObserver.TAG, "MessageObserver() ->onReceive  >>> message switch failed：" + e.toString());

            MobTrack.putTrack(MessageObserver.TAG + ".onReceive.chat_message", "tcp", 2, message.toString(), "", 0);
            return;
        }
    }
}
