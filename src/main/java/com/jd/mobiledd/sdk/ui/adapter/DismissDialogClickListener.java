/*
 * Click listener that dismisses the dialog it was built with, whichever view it is attached to.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.app.Dialog;
import android.view.View;

final class DismissDialogClickListener implements View.OnClickListener {

    DismissDialogClickListener(ChatMessageAdapter chatMessageAdapter, Dialog dialog) {
        this.adapter = chatMessageAdapter;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }

    final Dialog dialog;
    final ChatMessageAdapter adapter;
}
