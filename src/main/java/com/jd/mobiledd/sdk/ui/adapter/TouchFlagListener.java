package com.jd.mobiledd.sdk.ui.adapter;

import android.view.MotionEvent;
import android.view.View;

final class TouchFlagListener implements View.OnTouchListener {

    TouchFlagListener(MessageAdapter messageAdapter) {
        this.holder = messageAdapter;
    }

    // Consumes the release that follows a long click; the flag is cleared on each new press
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Action 1 is ACTION_UP and 0 is ACTION_DOWN; the release is consumed only while the
        // long-click flag is set.
        if (motionEvent.getAction() == 1) {
            return this.holder.isLoading;
        }
        if (motionEvent.getAction() == 0) {
            this.holder.isLoading = false;
        }
        return false;
    }

    final MessageAdapter holder;
}
