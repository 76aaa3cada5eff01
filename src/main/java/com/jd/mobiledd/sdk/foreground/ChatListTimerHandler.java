/*
 * Runs the conversation-list request when message 1 arrives, copying the user pin and aid from
 * ForegroundAppSetting just before execute. Exceptions are ignored, and only the request callback
 * queues the next run.
 */
package com.jd.mobiledd.sdk.foreground;

import android.os.Handler;
import android.os.Message;

final class ChatListTimerHandler extends Handler {
    final ChatListTimer owner;

    ChatListTimerHandler(ChatListTimer chatListTimer) {
        owner = chatListTimer;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what == 1) {
            try {
                owner.handler.removeMessages(1);
                owner.chatListRequest.uid = ForegroundAppSetting.getInstance().userPin;
                owner.chatListRequest.aid = ForegroundAppSetting.getInstance().userAid;
                owner.chatListRequest.execute();
            } catch (Exception exception) {
            }
            owner.handler.removeMessages(1);
        }
    }
}
