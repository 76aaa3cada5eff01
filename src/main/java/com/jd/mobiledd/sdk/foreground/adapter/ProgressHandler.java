/*
 * Handles bitmap download messages for the edit message list. When the bundle carries both a url
 * and a path, it saves that path as the conversation's local avatar in the user store, keyed by
 * the manager's userPin and name. It then refreshes the list.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jd.mobiledd.sdk.cache.BitmapDownloader;

final class ProgressHandler extends Handler {
	final ChatEditMessageAdapter owner;
	
	ProgressHandler(ChatEditMessageAdapter owner) {
		this.owner = owner;
	}
	
	@Override
    public final void handleMessage(Message msg) {
        Bundle b = msg.getData();
        if (b != null) {
            String url = b.getString(BitmapDownloader.KEY_URL);
            String path = b.getString(BitmapDownloader.KEY_PATH);
            if (url != null && path != null) {
            	owner.foregroundManager.getUserStore().updateConversationAvatarLocal(owner.foregroundManager.userPin, owner.foregroundManager.name, path);
                owner.notifyDataSetChanged();
            }
        }
    }
}
