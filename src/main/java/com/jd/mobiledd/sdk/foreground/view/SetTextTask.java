/*
 * Runnable posted by PasteTask that puts the pasted, smiley-converted Editable back into its edit
 * field.
 */
package com.jd.mobiledd.sdk.foreground.view;

final class SetTextTask implements Runnable {
    final PasteTask pasteTask;
    
    SetTextTask (final PasteTask pasteTask) {
        this.pasteTask = pasteTask;
    }
    
    @Override
    public final void run () {
        pasteTask.editText.setText(pasteTask.editable);
    }
}
