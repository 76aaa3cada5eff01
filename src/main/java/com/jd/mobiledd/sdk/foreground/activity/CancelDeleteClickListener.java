package com.jd.mobiledd.sdk.foreground.activity;

import android.app.Dialog;
import android.view.View;

class CancelDeleteClickListener
        implements View.OnClickListener {
    final ChatListActivity this$0;
    final Dialog val$dialog;

    CancelDeleteClickListener(ChatListActivity this$0, Dialog paramDialog) {
        this.this$0 = this$0;
        this.val$dialog = paramDialog;
    }

    /**
     * Cancel button. Only closes the dialog and leaves list, map and database untouched.
     */
    public void onClick(View param) {
        this.val$dialog.dismiss();
    }
}
