/*
 * Handles a finished avatar download for ChatEditFragment. When both the URL and the file path are
 * present, it stores the local path as the conversation avatar in the user store under the
 * foreground manager's userPin and name. It then asks BitmapCache for the file and redraws the
 * adapter so the rows pick it up.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jd.mobiledd.sdk.cache.BitmapCache;
import com.jd.mobiledd.sdk.cache.BitmapDownloader;

final class SmileyResultHandler extends Handler {
    final ChatEditFragment fragment;

    SmileyResultHandler(ChatEditFragment chatEditFragment) {
        this.fragment = chatEditFragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        if (bundle != null) {
            String url = bundle.getString(BitmapDownloader.KEY_URL);
            String filePath = bundle.getString(BitmapDownloader.KEY_PATH);
            if (url != null && filePath != null) {
                // The path is stored before the redraw, so the adapter reads the new avatar.
                this.fragment.foregroundManager.getUserStore().updateConversationAvatarLocal(this.fragment.foregroundManager.userPin, this.fragment.foregroundManager.name, filePath);
                BitmapCache.getInstance().getBitmap(filePath);
                this.fragment.adapter.notifyDataSetChanged();
            }
        }
    }
}
