/*
 * Handles avatar download results. When a message's data carries both a URL and a local path under
 * BitmapDownloader's keys, the path is saved as the conversation avatar for setting.userPin and
 * setting.name, and the chat list adapter redraws. Messages missing either value are ignored.
 */
package com.jd.mobiledd.sdk.foreground.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jd.mobiledd.sdk.cache.BitmapDownloader;

class ChatListAvatarHandler
        extends Handler {
    final ChatListActivity activity;

    ChatListAvatarHandler(ChatListActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        if (data != null) {
            String url = data.getString(BitmapDownloader.KEY_URL);
            String path = data.getString(BitmapDownloader.KEY_PATH);
            if ((url != null) && (path != null)) {
                this.activity.setting.getUserStore().updateConversationAvatarLocal(this.activity.setting.userPin, this.activity.setting.name, path);
                this.activity.chatListAdapter.notifyDataSetChanged();
            }
        }
    }
}
