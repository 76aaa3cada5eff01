/*
 * Dialog key listener that consumes the back key's ACTION_DOWN event, which keeps the dialog from
 * acting on back; every other key or action returns false and passes through.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ChatEditBackKeyListener implements DialogInterface.OnKeyListener {
    final ChatFragment fragment;

    ChatEditBackKeyListener(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override
    public final boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
        // swallow the back key press
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        // Any non-back key, and the back key's ACTION_UP, reaches the dialog's default handling.
        return false;
    }
}
