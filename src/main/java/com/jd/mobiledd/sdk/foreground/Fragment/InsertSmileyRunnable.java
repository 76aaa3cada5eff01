/*
 * Applies a smiley insertion that SmileyClickListener prepared and sent through
 * BaseActivity.sendUITask. The edited copy of the text replaces the content of ChatFragment's
 * input box, and the cursor moves to the precomputed position.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.text.Editable;

final class InsertSmileyRunnable implements Runnable {
    final SmileyClickListener listener;
    final Editable editable;
    /**
     * This is the index just past the inserted smiley, or the end of the text when the smiley was
     * appended.
     */
    final int cursor;
    final CharSequence sequence;

    InsertSmileyRunnable(SmileyClickListener smileyClickListener, Editable editable, int i, CharSequence charSequence) {
        this.listener = smileyClickListener;
        this.editable = editable;
        this.cursor = i;
        this.sequence = charSequence;
    }

    @Override
    public final void run() {
        this.listener.fragment.inputEdit.setText(this.editable);
        // The cursor is placed right after the inserted text.
        this.listener.fragment.inputEdit.setSelection(this.cursor, this.cursor);
    }
}
