package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.message.VerForDBorUi;

/**
 * Forwards a plain click to playAudio with the view and the values captured when the row was
 * bound. position is not re-read at click time.
 */
final class HistoryMessageClickListener implements View.OnClickListener {
    final String text;
    final boolean flag;
    final int position;
    final VerForDBorUi message;
    final HistoryMessageAdapter adapter;

    HistoryMessageClickListener(HistoryMessageAdapter adapter, String text, boolean flag, int position, VerForDBorUi message) {
        this.adapter = adapter;
        this.text = text;
        this.flag = flag;
        this.position = position;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        this.adapter.playAudio(view, this.text, this.flag, this.position, this.message);
    }
}
