/*
 * Opens the soft keyboard through the bottom bar when run.
 */
package com.jd.mobiledd.sdk.ui.Fragment;

final class ChatBottomRefreshRunnable implements Runnable {

    final FragmentChatBottom bottom;


    ChatBottomRefreshRunnable(FragmentChatBottom parent) {
        this.bottom = parent;
    }

    @Override
    public final void run() {
        bottom.showKeyBoard2();
    }
}
