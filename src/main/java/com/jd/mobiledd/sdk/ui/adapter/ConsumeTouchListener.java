/*
 * Returning true from onTouch keeps the event from reaching the view's own onTouchEvent, so clicks
 * and long clicks on the attached view never fire.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeTouchListener implements View.OnTouchListener {

    ConsumeTouchListener(ChatMessageAdapter chatMessageAdapter) {
        this.adapter = chatMessageAdapter;
    }

    // Swallows every touch event on the view
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    final ChatMessageAdapter adapter;
}
