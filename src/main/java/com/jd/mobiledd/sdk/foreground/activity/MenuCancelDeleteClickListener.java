package com.jd.mobiledd.sdk.foreground.activity;

import android.app.Dialog;
import android.view.View;

class MenuCancelDeleteClickListener
        implements View.OnClickListener {
    final ChatListActivity activity;
    final Dialog dialog;

    MenuCancelDeleteClickListener(ChatListActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * Cancel counterpart of MenuDeleteConversationClickListener. It dismisses the dialog and changes
     * nothing else.
     */
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
