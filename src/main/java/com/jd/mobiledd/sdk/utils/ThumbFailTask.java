/*
 * Runnable that ThumbImageCallback.onError posts. It does the same work as ThumbFailRetryTask: it
 * stops the spinner held in image, then shows the broken-image drawable on placeholder.
 */
package com.jd.mobiledd.sdk.utils;

import android.widget.ImageView;

import com.jd.mobiledd.sdk.R;

final class ThumbFailTask implements Runnable {
    final ThumbImageCallback thumbImageCallback;

    final ImageView image;
    final ImageView placeholder;

    ThumbFailTask(ThumbImageCallback thumbImageCallback, ImageView image, ImageView placeholder) {
        this.thumbImageCallback = thumbImageCallback;
        this.image = image;
        this.placeholder = placeholder;
    }

    @Override
    public final void run() {
        PreviewImageLoader.resetImageView(image, thumbImageCallback.activity);
        // placeholder is the view the loader was filling, which the callback passes in as
        // imageView.
        placeholder
                .setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
    }
}
