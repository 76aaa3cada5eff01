/*
 * Handler given to the avatar downloader that ChatListTimer creates; for each message it reads the
 * KEY_URL and KEY_PATH strings from the message's data bundle.
 */
package com.jd.mobiledd.sdk.foreground;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jd.mobiledd.sdk.cache.BitmapDownloader;

final class MessageBundleHandler extends Handler {
    final ChatListTimer owner;

    MessageBundleHandler(ChatListTimer chatListTimer){
        this.owner = chatListTimer;
    }

    @Override
    public final void handleMessage(Message message) {
        Bundle data = message.getData();
        if (data != null) {
            data.getString(BitmapDownloader.KEY_URL);
            data.getString(BitmapDownloader.KEY_PATH);
        }
    }
}
