/*
 * A click listener whose onClick does nothing and ignores the adapter it holds.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;
import android.widget.BaseAdapter;

final class NoopClickListener implements android.view.View.OnClickListener {

    final BaseAdapter adapter;

    NoopClickListener(BaseAdapter baseAdapter) {
        adapter = baseAdapter;
    }

    @Override
    public final void onClick(View view) {
    }
}
