package com.jd.mobiledd.sdk.foreground.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jd.mobiledd.sdk.cache.BitmapCache;
import com.jd.mobiledd.sdk.image.ImageDownloader;

/**
 * Handles a finished image download for the chat edit screen.
 */
final class SmileyResultHandler extends Handler {
    final ChatEditFragment fragment;

    SmileyResultHandler(ChatEditFragment chatEditFragment) {
        this.fragment = chatEditFragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        if (bundle != null) {
            String url = bundle.getString(ImageDownloader.KEY_URL);
            String filePath = bundle.getString(ImageDownloader.KEY_PATH);
            if (url != null && filePath != null) {
                // The path is saved and the bitmap cache loaded before the adapter is notified.
                // The returned bitmap is not used here.
                this.fragment.chatInfo.getMessageManager().updateImagePath(this.fragment.chatInfo.sessionKey, this.fragment.chatInfo.sessionType, filePath);
                BitmapCache.getInstance().getBitmap(filePath);
                this.fragment.messageAdapter.notifyDataSetChanged();
            }
        }
    }
}
