/*
 * Runnable that ThumbImageCallback.onFatalError posts. It reads activity from that callback to
 * stop the spinner, then sets the broken-image drawable on the target view.
 */
package com.jd.mobiledd.sdk.utils;

import android.widget.ImageView;

import com.jd.mobiledd.sdk.R;

final class ThumbFailRetryTask implements Runnable {
    final ThumbImageCallback thumbImageCallback;

    final ImageView image;
    final ImageView placeholder;

    ThumbFailRetryTask(ThumbImageCallback thumbImageCallback, ImageView image, ImageView placeholder) {
        this.thumbImageCallback = thumbImageCallback;
        this.image = image;
        this.placeholder = placeholder;
    }

    @Override
    public final void run() {
        // This runs on the UI thread, so the reset inside resetImageView runs immediately, before
        // the drawable is set.
        PreviewImageLoader.resetImageView(image, thumbImageCallback.activity);
        placeholder
                .setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
    }
}
