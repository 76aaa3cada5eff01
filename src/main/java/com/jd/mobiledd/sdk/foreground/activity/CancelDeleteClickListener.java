/*
 * Dismiss action for the delete-conversation dialog. A click only closes the dialog, and the
 * stored activity reference is kept but not used.
 */
package com.jd.mobiledd.sdk.foreground.activity;

import android.app.Dialog;
import android.view.View;

class CancelDeleteClickListener
        implements View.OnClickListener {
    final ChatListActivity activity;
    final Dialog dialog;

    CancelDeleteClickListener(ChatListActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
