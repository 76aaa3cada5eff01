/*
 * Clears any running animation on the given view. AudioDownloadHandler.onCancel posts it with
 * runOnUiThread, so the clear runs on the UI thread.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.widget.ImageView;

final class ClearAnimationOnCancelTask implements Runnable {
    final AudioDownloadHandler parent;
    final ImageView view;

    ClearAnimationOnCancelTask(AudioDownloadHandler parent, ImageView view) {
        this.parent = parent;
        this.view = view;
    }

    @Override
    public void run() {
        this.view.clearAnimation();
    }
}
