/*
 * Runnable that stops any running animation on an image view and then hides it with GONE, so the
 * view no longer takes layout space.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.view.View;
import android.widget.ImageView;

 final class ClearAnimationRunnable implements Runnable {
    final ChatMessageAdapter owner;
    final ImageView view;

     ClearAnimationRunnable(ChatMessageAdapter chatmessageadapter, ImageView imageview) {
        
        owner = chatmessageadapter;
        view = imageview;
    }

    @Override
    public final void run() {
        view.clearAnimation();
        view.setVisibility(View.GONE);
    }
}
