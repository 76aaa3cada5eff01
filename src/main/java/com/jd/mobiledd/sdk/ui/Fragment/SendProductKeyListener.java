/*
 * Handles Back on the product confirmation dialog. It clears the recent-views activity's dialog
 * flag, nulls the fragment's reference to it and dismisses the dialog. It returns false in every
 * path.
 */
package com.jd.mobiledd.sdk.ui.Fragment;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.jd.mobiledd.sdk.utils.Logger;

final class SendProductKeyListener implements DialogInterface.OnKeyListener {

    final SendProductInfoConfirmDialogFragment fragment;


    SendProductKeyListener(SendProductInfoConfirmDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

        // Reference already cleared by a button or an earlier Back: nothing to do.
        if (null == fragment.recentView) {
            return false;
        }

        // Acts only on key-down; on the matching key-up the null reference makes it return early.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            Logger.d(fragment.tag, "------ ACTION_DOWN() ------");
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    Logger.d(fragment.tag, "------ KEYCODE_BACK() ------");
                        fragment.recentView.setShowDialog(false);
                        fragment.recentView = null;
                        fragment.getDialog().dismiss();
                    break;
                default:
                    break;
            }
        }
        return false;
    }

}
