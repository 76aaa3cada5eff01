/*
 * Handles each packet received from the connection. Chat answers are acknowledged once, stored,
 * and may raise a system notification, and packets are rebroadcast within the service's own
 * package. Duplicates are found first, by msg_id, against the user store. That result is kept in a
 * static flag and decides whether the confirmation is sent, the answer saved and notified, and a
 * TcpDownAnswer broadcast. Notifications follow per-user SdkPrefs modes and are throttled by the
 * last stored message time.
 */
package com.jd.mobiledd.sdk.core;

import android.content.Intent;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.SdkPrefs;
import com.jd.mobiledd.sdk.core.connection.MessageListener;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.iep.receive.IepChatList;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.mobiledd.sdk.utils.Logger;

public final class PacketRecvProcessListener implements MessageListener {
    private final NetCoreManager          manager;
    private final Notifier                notifier;

    /**
     * Kept between calls. It is recomputed only when the new-message mode is 1, and is read only
     * inside that branch.
     */
    private boolean                       notifyEnabled = false;

    /**
     * Static, so shared by all instances. It is set for each m_answer or m_answer_seller packet
     * and read again at the end to decide whether a TcpDownAnswer is broadcast.
     */
    private static boolean                answerHandled = false;

    public PacketRecvProcessListener(final NetCoreManager manager) {
        this.manager = manager;
        notifier = new Notifier(manager.getService());
    }

    @Override
    public final void onMessage(final BaseMessage message) {
        Logger.d("PacketRecvProcessListener", "PacketRecvProcessListener.processPacket()..." + message.toString());
        if (message.type.equals("m_answer") || message.type.equals("m_answer_seller")) {
            BaseMessage confirm;
            // True when the user store already holds this msg_id for the current pin. A repeat
            // skips the confirmation, the save and the notification, and for a TcpDownAnswer also
            // the broadcast.
            answerHandled = ForegroundAppSetting.getInstance().getUserStore().hasChatDownMsgId(ForegroundAppSetting.getInstance().userPin, message.msg_id);
            // 只处理第一次接收到的应答单，重复的丢弃
            if (!answerHandled) {
                try {
                    confirm = (message.type.equals("m_answer") || message.type.equals("m_answer_seller")) ? MessageFactory.creatConfirmMsg(message) : null;
                    // The confirmation is sent only on first receipt. Any failure while building
                    // or sending it is printed and swallowed, so storing and broadcasting still go
                    // ahead.
                    manager.sendPacket(confirm);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if ((message instanceof TcpDownAnswer)) {
                if (!answerHandled) {
                    TcpDownAnswer tcpdown_answer = (TcpDownAnswer) message;
                    tcpdown_answer.verForDBorUi.msg_send_state = 1;// 客服应答单设为已送达
                    tcpdown_answer.verForDBorUi.msg_state = 0;// 未读
                    // Kind 3 answers are neither stored nor notified, though they are still
                    // broadcast. Channel 31 answers are relabeled kind 6 before the save, so they
                    // are stored that way and labeled 邀评 in notifications.
                    if (tcpdown_answer.body.kind != 3) {
                        if(tcpdown_answer.body.channel == 31) {
                            tcpdown_answer.body.kind = 6;
                        }
                        ForegroundAppSetting.getInstance().getUserStore().saveChatMsg(message.to, tcpdown_answer);// 存到DB
                    }
                    int newMessageMode = SdkPrefs.getNewMessageMode(manager.getService().getApplicationContext(),
                            ForegroundAppSetting.getInstance().userPin);
                    int msgMoreMode = SdkPrefs.getMessageMoreMode(manager.getService().getApplicationContext(),
                            ForegroundAppSetting.getInstance().userPin);
                    // Read after the save, so the count can include this answer. A count of 0
                    // suppresses every notification below.
                    int unMessageCount = ForegroundAppSetting.getInstance().getUserStore().getUnreadChatMsgCount(manager.connectInfo.pin);// 获取当前未读消息信息

                    // With push delivery enabled no local notification is raised here, but the
                    // answer is still stored and broadcast.
                    if (!manager.getService().pushEnabled) {// 若不是接收了推送通知消息的情况
                        if (newMessageMode == 1) {
                            // A stored time of 0 means no earlier answer was recorded, so the
                            // first one always notifies.
                            if (SdkPrefs.getNotiSeconds(manager.getService().getApplicationContext(), ForegroundAppSetting.getInstance().userPin) == 0) {
                                notifyEnabled = true;
                            } else {
                                DateUtils.toTimestamp(tcpdown_answer.timestamp);
                                SdkPrefs.getNotiSeconds(manager.getService().getApplicationContext(), ForegroundAppSetting.getInstance().userPin);
                                // If this answer's timestamp is less than 180000 after the stored
                                // one, the notification is skipped. For example, stored 1000000
                                // and new 1100000 give 100000, which is suppressed, while new
                                // 1200000 gives 200000 and notifies.
                                if (DateUtils.toTimestamp(tcpdown_answer.timestamp) - SdkPrefs.getNotiSeconds(manager.getService().getApplicationContext(),
                                        ForegroundAppSetting.getInstance().userPin) < 180000) {
                                    notifyEnabled = false;
                                } else {
                                    notifyEnabled = true;
                                }
                            }
                            // Stored after every answer in this mode, whether or not it notified,
                            // so the gap is measured from the previous answer. A steady stream
                            // less than 180000 apart keeps notifications suppressed.
                            SdkPrefs.setNotiSeconds(manager.getService().getApplicationContext(), ForegroundAppSetting.getInstance().userPin, DateUtils.toTimestamp(tcpdown_answer.timestamp));      //记录上次获新消息时间
                            // Mode 1 shows the message itself with a per-sender title. Any other
                            // mode shows one summary of the unread count.
                            if (msgMoreMode == 1) {
                                String body = null;
                                if (notifyEnabled && tcpdown_answer.body.kind != 3 && unMessageCount > 0) {
                                    // The service desk gets the fixed title. Other senders are
                                    // looked up as conversations.
                                    if (tcpdown_answer.from.equals("jdserver.com")) {
                                        body = tcpdown_answer.body.msgtext.D;
                                        if (!TextUtils.isEmpty(body)) {
                                            // Raw text becomes a label, checked in this order: an
                                            // image marker found past position 0 gives 图片, a
                                            // leading link gives 文件, then kind 2 gives 语音 and kind
                                            // 6 gives 邀评. Anything else keeps its own text, and
                                            // empty text stays as it is.
                                            if (body.indexOf("image-file") > 0 || body.indexOf("message-img") > 0) {
                                                body = "图片";
                                            } else if (body.startsWith("<a href")) {
                                                body = "文件";
                                            } else if (tcpdown_answer.body.kind == 2) {
                                                body = "语音";
                                            } else if (tcpdown_answer.body.kind == 6) {
                                                body = "邀评";
                                            }
                                        }
                                        notifier.showNotification("示例聊天", body, message.timestamp, ForegroundAppSetting.getInstance().userPin);
                                    } else {
                                        // A sender found as an IepChatList.Body is titled by its
                                        // nickname, or by its id when the nickname is empty. A
                                        // found item of any other type raises no notification.
                                        final Object object = JdImSdkWrapper.getConversationItem(tcpdown_answer.from);
                                        if(null != object) {
                                            if(object instanceof IepChatList.Body) {
                                                final IepChatList.Body header = (IepChatList.Body) object;
                                                body = tcpdown_answer.body.msgtext.D;
                                                if (!TextUtils.isEmpty(body)) {
                                                    if (body.indexOf("image-file") > 0 || body.indexOf("message-img") > 0) {
                                                        body = "图片";
                                                    } else if (body.startsWith("<a href")) {
                                                        body = "文件";
                                                    } else if (tcpdown_answer.body.kind == 2) {
                                                        body = "语音";
                                                    } else if (tcpdown_answer.body.kind == 6) {
                                                        body = "邀评";
                                                    }
                                                }
                                                if (!TextUtils.isEmpty(header.nickname)) {
                                                    notifier.showNotification(header.nickname, body, message.timestamp, ForegroundAppSetting.getInstance().userPin);
                                                } else {
                                                    notifier.showNotification(header.id, body, message.timestamp, ForegroundAppSetting.getInstance().userPin);
                                                }
                                            }
                                        } else {
                                            // Unknown senders get the fixed title.
                                            body = tcpdown_answer.body.msgtext.D;
                                            if (!TextUtils.isEmpty(body)) {
                                                if (body.indexOf("image-file") > 0 || body.indexOf("message-img") > 0) {
                                                    body = "图片";
                                                } else if (body.startsWith("<a href")) {
                                                    body = "文件";
                                                } else if (tcpdown_answer.body.kind == 2) {
                                                    body = "语音";
                                                } else if (tcpdown_answer.body.kind == 6) {
                                                    body = "邀评";
                                                }
                                            }
                                            notifier.showNotification("示例聊天", body, message.timestamp, ForegroundAppSetting.getInstance().userPin);
                                        }
                                    }
                                }
                            } else {
                                if (notifyEnabled && tcpdown_answer.body.kind != 3 && unMessageCount > 0) {
                                    // Example: with 3 unread messages the text reads 收到3条新消息.
                                    notifier.showNotification("示例聊天", "收到" + unMessageCount + "条新消息", message.timestamp, ForegroundAppSetting.getInstance().userPin);
                                }
                            }
                        }
                    }
                }
            }
        }// 通知UI
        // The broadcast is limited to the service's own package. Packets other than TcpDownAnswer
        // are always broadcast, and a TcpDownAnswer only when answerHandled is false.
        if (!(message instanceof TcpDownAnswer)) {
            final Intent intent = new Intent("jd.im.sdk.packet.receive_aura");
            intent.setPackage(manager.getService().getPackageName());
            intent.putExtra("jd_im_sdk_packet_key", message);
            manager.getService().sendBroadcast(intent);
        } else {
            if (!answerHandled) {
                final Intent intent = new Intent("jd.im.sdk.packet.receive_aura");
                intent.setPackage(manager.getService().getPackageName());
                intent.putExtra("jd_im_sdk_packet_key", message);
                manager.getService().sendBroadcast(intent);
            }
        }
    }
}
