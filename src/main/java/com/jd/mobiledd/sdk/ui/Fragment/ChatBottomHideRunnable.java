/*
 * Toggles the tool panel. The smiley panel is always closed first; if the tool panel was hidden,
 * the mic is hidden and the tools shown, otherwise the tools are hidden.
 */
package com.jd.mobiledd.sdk.ui.Fragment;

final class ChatBottomHideRunnable implements Runnable {
    final FragmentChatBottom bottom;


    ChatBottomHideRunnable(FragmentChatBottom parent) {
        this.bottom = parent;
    }

    @Override
    public final void run() {
        bottom.hideSmileyPanel();
        if (bottom.toolPanelShown != true) {
            bottom.hideMic2();
            bottom.showToolPanel();
        } else {
            bottom.hideToolPanel();
        }
    }
}
