/*
 * Refreshes the history message list when a bitmap download message arrives whose bundle holds
 * both a url and a path; other messages are ignored. It is created without a Looper, so it
 * delivers on the thread that constructed it.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jd.mobiledd.sdk.cache.BitmapDownloader;

final class NotifyHandler extends Handler {
	final HistoryMessageAdapter owner;
	
	NotifyHandler(HistoryMessageAdapter owner) {
		this.owner = owner;
	}
	
	@Override
    public final void handleMessage(Message msg) {
        Bundle b = msg.getData();
        if (b != null) {
            String url = b.getString(BitmapDownloader.KEY_URL);
            String path = b.getString(BitmapDownloader.KEY_PATH);
            if (url != null && path != null) {
                owner.notifyDataSetChanged();
            }
        }
    }
}
