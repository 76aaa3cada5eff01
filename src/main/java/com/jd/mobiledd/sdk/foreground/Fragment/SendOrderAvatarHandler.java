/*
 * Receives the result of a shop-logo download for the order confirm dialog. With both the URL and
 * the file path in the message bundle, it shows the bitmap that BitmapCache returns for that path;
 * otherwise it shows the default female head drawable.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.cache.BitmapCache;
import com.jd.mobiledd.sdk.cache.BitmapDownloader;

final class SendOrderAvatarHandler extends Handler {
    final SendOrderInfoConfirmDialogFragment fragment;
    final ImageView shopLogo;

    SendOrderAvatarHandler(SendOrderInfoConfirmDialogFragment sendOrderInfoConfirmDialogFragment, ImageView imageView) {
        this.fragment = sendOrderInfoConfirmDialogFragment;
        this.shopLogo = imageView;
    }

    @Override
    public final void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        // A null bundle leaves the image unchanged.
        if (bundle != null) {
            String url = bundle.getString(BitmapDownloader.KEY_URL);
            String filePath = bundle.getString(BitmapDownloader.KEY_PATH);
            // If either key is missing, the download gave nothing usable, so the placeholder is
            // shown.
            if (url == null || filePath == null) {
                this.shopLogo.setImageResource(R.drawable.jd_dongdong_sdk_pop_head_female);
                return;
            }
            // The bitmap is looked up by file path; the URL is only checked for presence.
            this.shopLogo.setImageBitmap(BitmapCache.getInstance().getBitmap(filePath));
        }
    }
}
