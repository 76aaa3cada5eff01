/*
 * Closes the Dialog passed to the constructor when the view this listener is set on is tapped, so
 * each instance serves exactly one dialog.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.app.Dialog;
import android.view.View;

final class DismissDialogClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final Dialog dialog;

    DismissDialogClickListener(ChatMessageAdapter adapter, Dialog dialog) {
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
