package com.jd.mobiledd.sdk.foreground.activity;

import android.os.Handler;
import android.os.Message;

import com.jd.mobiledd.sdk.utils.Logger;

class ChatListRequestHandler
        extends Handler {
    final ChatListActivity activity;

    ChatListRequestHandler(ChatListActivity activity) {
        this.activity = activity;
    }

    /**
     * what 1 requests the chat list, and is also used for failed-fetch retries. what 2 requests
     * the showJd flag. Other values are ignored.
     */
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            Logger.d2("TAG", "ChatListActivity, msg.what==Request_ChatList_Key! ");
            this.activity.requestJdChatList();
        } else if (2 == msg.what) {
            this.activity.requestShowJd();
        } else {
            int i = msg.what;
        }
    }
}
