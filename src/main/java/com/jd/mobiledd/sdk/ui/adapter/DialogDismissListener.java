/*
 * Click handler that only dismisses the dialog it was built with; the clicked view is ignored.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.app.Dialog;
import android.view.View;

final class DialogDismissListener implements View.OnClickListener {
    final MessageAdapter adapter;
    final Dialog dialog;

    DialogDismissListener(MessageAdapter adapter, Dialog dialog) {
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
