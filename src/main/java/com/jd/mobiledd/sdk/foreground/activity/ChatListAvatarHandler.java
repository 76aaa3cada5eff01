package com.jd.mobiledd.sdk.foreground.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jd.mobiledd.sdk.cache.BitmapDownloader;

class ChatListAvatarHandler
        extends Handler {
    final ChatListActivity this$0;

    ChatListAvatarHandler(ChatListActivity this$0) {
        this.this$0 = this$0;
    }

    /**
     * Both url and path must be present. The path is then stored as the avatar of the waiter for
     * the current pin, and the list redraws.
     */
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        if (data != null) {
            String url = data.getString(BitmapDownloader.KEY_URL);
            String path = data.getString(BitmapDownloader.KEY_PATH);
            if ((url != null) && (path != null)) {
                this.this$0.setting.getUserStore().updateConversationAvatarLocal(this.this$0.setting.userPin, this.this$0.setting.name, path);
                this.this$0.chatListAdapter.notifyDataSetChanged();
            }
        }
    }
}
