/*
 * Click listener whose onClick does nothing, so taps on a view that has it are ignored.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
    final ChatEditMessageAdapter adapter;

    NoOpClickListener(ChatEditMessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
    }
}
