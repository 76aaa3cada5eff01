package com.jd.mobiledd.sdk.foreground.activity;

import android.app.Dialog;
import android.view.View;

class ChatListActivity$8
        implements View.OnClickListener {
    final ChatListActivity this$0;
    final Dialog val$dialog;

    ChatListActivity$8(ChatListActivity this$0, Dialog paramDialog) {
        this.this$0 = this$0;
        this.val$dialog = paramDialog;
    }

    /**
     * Cancel counterpart of ChatListActivity$7. It dismisses the dialog and changes nothing else.
     */
    public void onClick(View param) {
        this.val$dialog.dismiss();
    }
}
