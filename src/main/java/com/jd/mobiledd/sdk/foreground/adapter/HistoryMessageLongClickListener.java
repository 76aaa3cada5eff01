/*
 * Long-press handler for a history message. It passes the pressed view and the text, flag,
 * position and message captured at bind time to the adapter's showAudioPlayModeDialog.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.message.VerForDBorUi;

final class HistoryMessageLongClickListener implements View.OnLongClickListener {
    final String text;
    final boolean flag;
    final int position;
    final VerForDBorUi message;
    final HistoryMessageAdapter adapter;

    HistoryMessageLongClickListener(HistoryMessageAdapter adapter, String text, boolean flag, int position, VerForDBorUi message) {
        this.adapter = adapter;
        this.text = text;
        this.flag = flag;
        this.position = position;
        this.message = message;
    }

    @Override
    public boolean onLongClick(View view) {
        this.adapter.showAudioPlayModeDialog(view, this.text, this.flag, this.position, this.message);
        // false leaves the event unconsumed, so a click listener on the same view can also fire
        // when the finger lifts.
        return false;
    }
}
