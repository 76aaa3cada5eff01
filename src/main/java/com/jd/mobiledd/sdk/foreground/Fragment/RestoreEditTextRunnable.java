/*
 * Applies a delete-key edit that SmileyClickListener prepared and sent through
 * BaseActivity.sendUITask. It writes the shortened text into ChatFragment's input box and moves
 * the cursor back to where the removed text began.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.text.Editable;

final class RestoreEditTextRunnable implements Runnable {
    final SmileyClickListener listener;
    final Editable editable;
    /**
     * This is the cursor position from before the deletion.
     */
    final int endPos;
    final CharSequence sequence;

    RestoreEditTextRunnable(SmileyClickListener smileyClickListener, Editable editable, int i, CharSequence charSequence) {
        this.listener = smileyClickListener;
        this.editable = editable;
        this.endPos = i;
        this.sequence = charSequence;
    }

    @Override
    public final void run() {
        this.listener.fragment.inputEdit.setText(this.editable);
        // At 0 nothing was deleted, so the selection is left where setText puts it.
        if (this.endPos > 0) {
            if (this.sequence != null) {
                // For example, endPos 8 with a 3-character smiley puts the cursor at 5.
                this.listener.fragment.inputEdit.setSelection(this.endPos - this.sequence.length(), this.endPos - this.sequence.length());
            } else {
                this.listener.fragment.inputEdit.setSelection(this.endPos - 1, this.endPos - 1);
            }
        }
    }
}
