/*
 * Clears the animation on the view after a download succeeds. AudioDownloadHandler.onSuccess posts
 * it with runOnUiThread, so the clear runs on the UI thread.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.widget.ImageView;

final class ClearAnimationOnSuccessTask implements Runnable {
    final AudioDownloadHandler parent;
    final ImageView view;

    ClearAnimationOnSuccessTask(AudioDownloadHandler parent, ImageView view) {
        this.parent = parent;
        this.view = view;
    }

    @Override
    public void run() {
        this.view.clearAnimation();
    }
}
