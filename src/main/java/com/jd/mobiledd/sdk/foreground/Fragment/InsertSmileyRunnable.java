package com.jd.mobiledd.sdk.foreground.Fragment;

import android.text.Editable;

/**
 * Applies the text after a smiley insert on the UI thread.
 */
final class InsertSmileyRunnable implements Runnable {
    final SmileyClickListener listener;
    final Editable editable;
    final int end;
    final CharSequence sequence;

    InsertSmileyRunnable(SmileyClickListener smileyClickListener, Editable editable, int i, CharSequence charSequence) {
        this.listener = smileyClickListener;
        this.editable = editable;
        this.end = i;
        this.sequence = charSequence;
    }

    @Override
    public final void run() {
        this.listener.fragment.inputEdit.setText(this.editable);
        // The cursor is placed after the inserted text, counted from the old selection end: 5 plus
        // 3 chars gives 8.
        this.listener.fragment.inputEdit.setSelection(this.end + this.sequence.length(), this.end + this.sequence.length());
    }
}
