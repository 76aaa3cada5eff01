/*
 * Handles the tap on the prompt dialog's alternate confirm button by dismissing the fragment's
 * promptDialog, running ChatFragment.confirmAltPrompt, then calling onPromptClosed.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.view.View;

final class AltConfirmDialogClickListener implements View.OnClickListener {
    final ChatFragment fragment;

    AltConfirmDialogClickListener(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.promptDialog.dismiss();
        ChatFragment.confirmAltPrompt(this.fragment);
        this.fragment.onPromptClosed();
    }
}
