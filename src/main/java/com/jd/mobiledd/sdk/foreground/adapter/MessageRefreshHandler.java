/*
 * Redraws the whole chat list when a message arrives with a data bundle holding both a URL and a
 * local path under the BitmapDownloader keys.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jd.mobiledd.sdk.cache.BitmapDownloader;

final class MessageRefreshHandler extends Handler {
    final ChatMessageAdapter adapter;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates it, and
     * notifyDataSetChanged runs on that thread.
     */
    MessageRefreshHandler(ChatMessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data;
        String url;
        String path;
        if (null == (data = msg.getData())
                || null == (url = data.getString(BitmapDownloader.KEY_URL))
                || null == (path = data.getString(BitmapDownloader.KEY_PATH))) {
            return;
        }
        adapter.notifyDataSetChanged();
    }
}
