/*
 * Touch listener that returns true for every event, so the view it is attached to consumes all
 * touches itself.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeTouchListener implements View.OnTouchListener {
    final ChatEditMessageAdapter adapter;

    ConsumeTouchListener(ChatEditMessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
