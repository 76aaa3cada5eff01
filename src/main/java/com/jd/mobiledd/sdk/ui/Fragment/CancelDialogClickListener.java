/*
 * Dismisses the long-press dialog it was given when clicked; the clicked view is ignored.
 */
package com.jd.mobiledd.sdk.ui.Fragment;

import android.app.Dialog;
import android.view.View;

final class CancelDialogClickListener implements View.OnClickListener {
    final FragmentChatMsgLongClick click;
    final Dialog dialog;

    CancelDialogClickListener(FragmentChatMsgLongClick parent, Dialog dialog) {

        this.click = parent;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
