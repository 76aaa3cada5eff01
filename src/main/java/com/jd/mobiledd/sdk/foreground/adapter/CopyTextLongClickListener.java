/*
 * Keeps one message's text so that a long press on its view can pass that text to the adapter.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

/**
 * Opens the copy menu (showTextFunctionDialog) on a long press.
 */
final class CopyTextLongClickListener implements View.OnLongClickListener {
    final String text;
    final HistoryMessageAdapter adapter;

    CopyTextLongClickListener(HistoryMessageAdapter adapter, String text) {
        this.adapter = adapter;
        this.text = text;
    }

    @Override
    public boolean onLongClick(View view) {
        this.adapter.showTextFunctionDialog(this.text);
        // Returning false leaves the long press unconsumed, so the view's own long-click handling
        // can still run.
        return false;
    }
}
