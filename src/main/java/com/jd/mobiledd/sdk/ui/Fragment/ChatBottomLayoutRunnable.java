/*
 * Switches the bottom bar between the smiley panel and the keyboard, always closing the tool panel
 * first. Mic mode goes straight to the keyboard. Otherwise an open smiley panel gives way to the
 * keyboard and a closed one replaces the keyboard. Each switch that hides an open keyboard or
 * smiley panel is wrapped in the activity's content-height lock.
 */
package com.jd.mobiledd.sdk.ui.Fragment;

import android.view.View;

import com.jd.mobiledd.sdk.ui.activity.ActivityChatting;

final class ChatBottomLayoutRunnable implements Runnable {

    final FragmentChatBottom bottom;
    /**
     * View passed to hideKeyBoard2 when the keyboard is closed.
     */
    final View view;


    ChatBottomLayoutRunnable(FragmentChatBottom parent, View view) {
        this.bottom = parent;
        this.view = view;
    }

    @Override
    public final void run() {
        bottom.hideToolPanel();
        // In mic mode the mic is hidden and the keyboard opened, whatever state the smiley panel
        // is in.
        if (bottom.micMode) {
            bottom.hideMic2();
            bottom.showKeyBoard2();
        } else {
            //表情面板未显示时
            if (bottom.smileyShown != true) {

                //如果显示了键盘
                if (bottom.keyboardShown) {
                    ((ActivityChatting) bottom.getActivity()).lockContentHeight();
                    bottom.hideKeyBoard2(view);
                    bottom.hideMic2();
                    bottom.showSmileyPanel();
                    ((ActivityChatting) bottom.getActivity()).unlockContentHeightDelayed(bottom.inputEditText);
                } else {
                    bottom.hideKeyBoard2(view);
                    bottom.hideMic2();
                    bottom.showSmileyPanel();
                }
            } else {
                ((ActivityChatting) bottom.getActivity()).lockContentHeight();
                bottom.hideSmileyPanel();
                bottom.hideMic2();
                bottom.showKeyBoard2();
                ((ActivityChatting) bottom.getActivity()).unlockContentHeightDelayed(bottom.inputEditText);
            }
        }
    }
}
