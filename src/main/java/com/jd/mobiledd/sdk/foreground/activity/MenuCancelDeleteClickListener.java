package com.jd.mobiledd.sdk.foreground.activity;

import android.app.Dialog;
import android.view.View;

class MenuCancelDeleteClickListener
        implements View.OnClickListener {
    final ChatListActivity this$0;
    final Dialog val$dialog;

    MenuCancelDeleteClickListener(ChatListActivity this$0, Dialog paramDialog) {
        this.this$0 = this$0;
        this.val$dialog = paramDialog;
    }

    /**
     * Cancel counterpart of MenuDeleteConversationClickListener. It dismisses the dialog and changes
     * nothing else.
     */
    public void onClick(View param) {
        this.val$dialog.dismiss();
    }
}
