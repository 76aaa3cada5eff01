/*
 * A touch listener driven by the owning adapter's footerVisible flag: a press clears the flag, and
 * a release is consumed only if the flag is true by then.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.view.MotionEvent;
import android.view.View;

final class ChatFlagTouchListener implements View.OnTouchListener {
    final ChatMessageAdapter owner;

    ChatFlagTouchListener(ChatMessageAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP)
            return owner.footerVisible;
        else if (event.getAction() == MotionEvent.ACTION_DOWN)
            owner.footerVisible = false;
        return false;
    }
}
