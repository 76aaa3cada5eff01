/*
 * Confirm-button click listener. It dismisses the fragment's promptDialog, runs
 * ChatFragment.confirmPrompt, then calls onPromptClosed, in that order.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.view.View;

final class ConfirmDialogClickListener implements View.OnClickListener {
    final ChatFragment fragment;

    ConfirmDialogClickListener(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.promptDialog.dismiss();
        ChatFragment.confirmPrompt(this.fragment);
        this.fragment.onPromptClosed();
    }
}
