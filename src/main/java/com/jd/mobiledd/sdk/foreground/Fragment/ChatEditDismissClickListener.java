/*
 * Click listener whose only effect is to dismiss the dialog it was built with. It sends nothing
 * and leaves the ChatEditFragment as it is.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.app.Dialog;
import android.view.View;

final class ChatEditDismissClickListener implements View.OnClickListener {
    final ChatEditFragment fragment;
    final Dialog dialog;

    ChatEditDismissClickListener(ChatEditFragment chatEditFragment, Dialog dialog) {
        this.fragment = chatEditFragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
    }
}
