/*
 * Runnable that stops any running animation on the image view and then sets it to GONE, so it no
 * longer takes up space in the layout.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;
import android.widget.ImageView;

final class HideViewRunnable implements Runnable {
    final ChatEditMessageAdapter adapter;
    final ImageView imageView;

    HideViewRunnable(ChatEditMessageAdapter adapter, ImageView imageView) {
        this.adapter = adapter;
        this.imageView = imageView;
    }

    @Override
    public final void run() {
        imageView.clearAnimation();
        imageView.setVisibility(View.GONE);
    }
}
