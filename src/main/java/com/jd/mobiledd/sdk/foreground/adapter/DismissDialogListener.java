/*
 * Click handler that closes the Dialog given to its constructor, whatever view was clicked.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.app.Dialog;
import android.view.View;

final class DismissDialogListener implements View.OnClickListener {
    final Dialog dialog;
    final HistoryMessageAdapter adapter;

    DismissDialogListener(HistoryMessageAdapter adapter, Dialog dialog) {
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
