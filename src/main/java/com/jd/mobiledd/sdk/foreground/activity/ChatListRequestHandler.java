package com.jd.mobiledd.sdk.foreground.activity;

import android.os.Handler;
import android.os.Message;

import com.jd.mobiledd.sdk.utils.Logger;

class ChatListRequestHandler
        extends Handler {
    final ChatListActivity this$0;

    ChatListRequestHandler(ChatListActivity this$0) {
        this.this$0 = this$0;
    }

    /**
     * what 1 requests the chat list, and is also used for failed-fetch retries. what 2 requests
     * the showJd flag. Other values are ignored.
     */
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            Logger.d2("TAG", "ChatListActivity, msg.what==Request_ChatList_Key! ");
            this.this$0.requestJdChatList();
        } else if (2 == msg.what) {
            this.this$0.requestShowJd();
        } else {
            int i = msg.what;
        }
    }
}
