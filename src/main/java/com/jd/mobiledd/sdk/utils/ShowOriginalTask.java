/*
 * Runnable posted for a fatal load error: it resets the target image through PreviewImageLoader,
 * puts the broken-image drawable on the original view and sets the owner's caption to the
 * view-original text.
 */
package com.jd.mobiledd.sdk.utils;

import android.widget.ImageView;

import com.jd.mobiledd.sdk.R;

final class ShowOriginalTask implements Runnable {
    final ImageLoadListener owner;
    final ImageView image;
    final ImageView fallbackView;

    ShowOriginalTask(ImageLoadListener owner, ImageView image, ImageView originalView) {
        this.owner = owner;
        this.image = image;
        this.fallbackView = originalView;
    }

    @Override
    public final void run() {
    	 //重置图片
        PreviewImageLoader.resetImageView(image, owner.activity);
        fallbackView.setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
        owner.textView.setText("查看原图");
    }
}
