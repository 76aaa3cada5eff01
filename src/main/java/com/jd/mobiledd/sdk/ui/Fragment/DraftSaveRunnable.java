/*
 * Saves the input field's text as a draft and keeps the session's chat-list entry consistent with
 * it. It acts only while the fragment has an activity and the field has text. Non-blank text is
 * stored as a read draft message. The session's chat-list item is then found by the user pin and
 * sessionKey. If it differs from the field or is not a draft, it either becomes a draft entry or
 * is rebuilt from the latest stored message.
 */
package com.jd.mobiledd.sdk.ui.Fragment;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.db.ProtocolConvertBeanUtils;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.db.bean.LastMessage;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.db.dao.LastMessageDao;
import com.jd.mobiledd.sdk.message.EnumMessageReadStatus;
import com.jd.mobiledd.sdk.message.EnumMessageSendStatus;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.TcpChatMessageBody;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.ui.activity.ActivityChatting;
import com.jd.mobiledd.sdk.utils.DateUtils;

final class DraftSaveRunnable implements Runnable {
    final FragmentChatBottom bottom;


    DraftSaveRunnable(FragmentChatBottom parent) {
        this.bottom = parent;
    }

    @Override
    public final void run() {
        // With no activity attached nothing is saved, since the app id is read from the chatting
        // activity.
        if (bottom.getActivity() != null) {

            if (bottom.inputEditText != null && bottom.inputEditText.getText() != null) {

                // Blank means empty after trim. The draft keeps the untrimmed text, so "  hi " is
                // saved with its spaces.
                if (!TextUtils.isEmpty(bottom.inputEditText.getText().toString().trim())) {
                    TcpUpAsk message = (TcpUpAsk) MessageFactory.buildUpAskFull(0, "text", bottom.inputEditText
                            .getText().toString(), null, null, null, bottom.sessionKey, null, null, null,
                            ((ActivityChatting) bottom.getActivity()).mWaiterAppId, null, null, null);
                    ChatMessage chatMessage = ProtocolConvertBeanUtils.convertTcpUpAsk2ChatMessage(message);
                    // Drafts are marked as read and given the draft send status before storage.
                    chatMessage.messageReadStatus = EnumMessageReadStatus.READ;
                    chatMessage.messageSendStatus = EnumMessageSendStatus.MSG_DRAFT;
                    ChatMessageDao.getInst().saveDraftChatMsg(UserSession.getInstance().pin, chatMessage);
                }


                // Looked up even when the field is blank, so clearing the input can roll the
                // chat-list entry back.
                LastMessage lastMessage = (LastMessage) LastMessageDao.getInst().findChatListItem
                        (UserSession.getInstance().pin, bottom.sessionKey);

                if (lastMessage != null) {
                    // Update only when the stored text differs from the field or the entry is not
                    // already a draft. For example, entry "hi" with draft status and field "hi"
                    // means no write.
                    if (!bottom.inputEditText.getText().toString().equals
                            (lastMessage.msgContent) || lastMessage.msgStatus !=
                            EnumMessageSendStatus.MSG_DRAFT.value()) {

                        if (!TextUtils.isEmpty(bottom.inputEditText.getText().toString().trim())) {
                                // Non-blank input turns the entry into a draft that carries the
                                // current time and the field's text as type "text".
                                LastMessageDao.getInst()
                                        .updateChatListItemMsg(UserSession.getInstance().pin, bottom
                                                        .sessionKey, DateUtils.parseTimestamp(DateUtils.currentDateTime()),
                                                bottom.inputEditText.getText().toString(),
                                                "text", EnumMessageSendStatus.MSG_DRAFT.value());

                        } else {
                            // Blank input restores the entry from the most recent stored message,
                            // fetched with the "jimi" argument.
                            ChatMessage message = (ChatMessage) ChatMessageDao.getInst().getRecentChatMsgExceptJimi(UserSession.getInstance().pin, bottom
                                    .sessionKey, "jimi");
                            if (message != null) {
                                TcpChatMessageBody body = message.body;
                                if (body != null) {
                                    // Text messages put their content in the entry; every other
                                    // type puts its url there, and each keeps the message's own
                                    // time and send status.
                                    if (body.type.equals("text")) {
                                            LastMessageDao.getInst()
                                                    .updateChatListItemMsg(UserSession.getInstance().pin,
                                                            bottom.sessionKey, DateUtils.parseTimestamp(message.datetime),
                                                            body.content, body.type, message.messageSendStatus.value());

                                    } else {
                                            LastMessageDao.getInst()
                                                    .updateChatListItemMsg(UserSession.getInstance().pin, bottom
                                                                    .sessionKey, DateUtils.parseTimestamp(message.datetime),
                                                            body.url, body.type, message.messageSendStatus.value());

                                    }
                                }
                            } else {
                                // No message left: the entry is reset to time 0, null content and
                                // type, and status 0.
                                LastMessageDao.getInst().updateChatListItemMsg
                                        (UserSession.getInstance().pin, bottom.sessionKey, 0L, null, null, 0);
                            }

                        }
                    }
                }

            }
        }
    }
}
