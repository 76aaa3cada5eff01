/*
 * Returns false on every long press, so the event is reported as not consumed and other long-click
 * handling may still run.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

final class NoopLongClickListener implements android.view.View.OnLongClickListener {

    final HistoryMessageAdapter adapter;

    NoopLongClickListener(HistoryMessageAdapter chatmessageadapter3) {
        adapter = chatmessageadapter3;
    }

    @Override
    public final boolean onLongClick(View view) {
        return false;
    }
}
