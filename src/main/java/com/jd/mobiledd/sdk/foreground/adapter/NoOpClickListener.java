package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
    final ChatEditMessageAdapter activity;

    NoOpClickListener(ChatEditMessageAdapter activity) {
        this.activity = activity;
    }

    /**
     * Does nothing, though attaching it still marks the view clickable.
     */
    @Override
    public final void onClick(View view) {
    }
}
