/*
 * Runnable that ProgressImageCallback.onFatalError posts to the UI thread. It stops the spinner
 * through PreviewImageLoader.resetImageView, then shows the broken-image drawable on the target
 * view.
 */
package com.jd.mobiledd.sdk.utils;

import android.widget.ImageView;

import com.jd.mobiledd.sdk.R;

final class ImageFailRetryTask implements Runnable {
    final ProgressImageCallback owner;

    final ImageView image;
    final ImageView placeholder;

    ImageFailRetryTask(ProgressImageCallback owner, ImageView image, ImageView placeholder) {
        this.owner = owner;
        this.image = image;
        this.placeholder = placeholder;
    }

    @Override
    public final void run() {
        // image holds the spinner passed in by the callback, and placeholder holds the view that
        // gets the drawable.
        PreviewImageLoader.resetImageView(image, owner.activity);
        placeholder
                .setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
    }
}
