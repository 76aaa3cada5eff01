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
     * Request_ChatList_Key requests the chat list, and is also used for failed-fetch retries.
     * Request_Show_Jd requests the showJd flag. Other values are ignored.
     */
    public void handleMessage(Message msg) {
        if (msg.what == ChatListActivity.Request_ChatList_Key) {
            Logger.d("TAG", "ChatListActivity, msg.what==Request_ChatList_Key! ");
            this.activity.requestJdChatList();
        } else if (ChatListActivity.Request_Show_Jd == msg.what) {
            this.activity.requestShowJd();
        }
    }
}
