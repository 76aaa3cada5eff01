package com.jd.mobiledd.sdk.foreground.Fragment;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ChatBackKeyListener2 implements DialogInterface.OnKeyListener {
    final ChatFragment fragment;

    ChatBackKeyListener2(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override
    public final boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
        // swallow the back key press
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return false;
    }
}
