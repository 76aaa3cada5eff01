/*
 * Click listener for the reload prompt. It dismisses the fragment's promptDialog, runs
 * ChatFragment.confirmPrompt, then calls onPromptClosed.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.view.View;

final class ReloadDialogClickListener implements View.OnClickListener {
    final ChatFragment fragment;

    ReloadDialogClickListener(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.promptDialog.dismiss();
        ChatFragment.confirmPrompt(this.fragment);
        this.fragment.onPromptClosed();
    }
}
