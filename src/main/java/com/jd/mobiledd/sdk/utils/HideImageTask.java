/*
 * Runnable that stops any running animation on one image view and then sets it GONE, so it takes
 * no layout space.
 */
package com.jd.mobiledd.sdk.utils;

import android.view.View;
import android.widget.ImageView;

final class HideImageTask implements Runnable {
    final ImageView view;

    HideImageTask(ImageView imageView) {
        this.view = imageView;
    }

    @Override
    public final void run() {
        view.clearAnimation();
        view.setVisibility(View.GONE);
    }
}
