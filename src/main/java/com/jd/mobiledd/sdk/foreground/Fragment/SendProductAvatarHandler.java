/*
 * Shows a downloaded shop logo in the product confirm dialog. When the message bundle carries both
 * the URL and the file path, shopLogo gets the bitmap that BitmapCache returns for that path.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.jd.mobiledd.sdk.cache.BitmapCache;
import com.jd.mobiledd.sdk.cache.BitmapDownloader;

final class SendProductAvatarHandler extends Handler {
    final SendProductInfoConfirmDialogFragment fragment;
    final ImageView shopLogo;

    SendProductAvatarHandler(SendProductInfoConfirmDialogFragment sendProductInfoConfirmDialogFragment, ImageView imageView) {
        this.fragment = sendProductInfoConfirmDialogFragment;
        this.shopLogo = imageView;
    }

    @Override
    public final void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        if (bundle != null) {
            String url = bundle.getString(BitmapDownloader.KEY_URL);
            String filePath = bundle.getString(BitmapDownloader.KEY_PATH);
            // Unlike the order dialog's handler, there is no placeholder here: a missing key or a
            // null bundle leaves the current image in place.
            if (url != null && filePath != null) {
                this.shopLogo.setImageBitmap(BitmapCache.getInstance().getBitmap(filePath));
            }
        }
    }
}
