/*
 * Uses the adapter's isLoading flag to swallow the finger lift after a long press. ACTION_DOWN
 * clears the flag and ACTION_UP returns it, so the up event is consumed only when a long press set
 * the flag in between.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.view.MotionEvent;
import android.view.View;

final class ItemTouchListener implements View.OnTouchListener {
    final MessageAdapter adapter;

    ItemTouchListener(MessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            return this.adapter.isLoading;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.adapter.isLoading = false;
        }
        return false;
    }
}
