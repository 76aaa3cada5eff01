/*
 * Stops any animation on the view, then hides it with GONE, which also removes it from layout.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;
import android.widget.ImageView;

final class HideAnimatedViewTask implements Runnable {
    final ImageView view;
    final HistoryMessageAdapter adapter;

    HideAnimatedViewTask(HistoryMessageAdapter adapter, ImageView view) {
        this.adapter = adapter;
        this.view = view;
    }

    @Override
    public void run() {
        this.view.clearAnimation();
        this.view.setVisibility(View.GONE);
    }
}
