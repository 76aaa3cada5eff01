/*
 * Runnable that calls ChatFragment.updateChat, so the update can be posted to a handler or thread.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

final class ChatUpdateRunnable implements Runnable {
    final ChatFragment fragment;

    ChatUpdateRunnable(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override
    public final void run() {
        this.fragment.updateChat();
    }
}
