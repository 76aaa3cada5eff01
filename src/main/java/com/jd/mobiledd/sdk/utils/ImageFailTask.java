/*
 * Runnable that ProgressImageCallback.onError posts to the UI thread. Running it stops the spinner
 * and sets the broken-image drawable on the target view, which is the same work as
 * ImageFailRetryTask.
 */
package com.jd.mobiledd.sdk.utils;

import android.widget.ImageView;

import com.jd.mobiledd.sdk.R;

final class ImageFailTask implements Runnable {
    final ProgressImageCallback owner;
    final ImageView image;
    final ImageView placeholder;

    ImageFailTask(ProgressImageCallback owner, ImageView image, ImageView placeholder) {
        this.owner = owner;
        this.image = image;
        this.placeholder = placeholder;
    }


    @Override
    public final void run() {
        // This already runs on the UI thread, so the runOnUiThread call inside resetImageView runs
        // the reset at once, before the drawable is set.
        PreviewImageLoader.resetImageView(image, owner.activity);
        placeholder
                .setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
    }
}
