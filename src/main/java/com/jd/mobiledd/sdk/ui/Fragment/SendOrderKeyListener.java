/*
 * Handles Back on the order-confirmation dialog. It clears the host activity's dialog flag, calls
 * the fragment's handleSendButton and dismisses the dialog. It returns false in every path, so the
 * key is never reported as consumed.
 */
package com.jd.mobiledd.sdk.ui.Fragment;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.jd.mobiledd.sdk.utils.Logger;

final class SendOrderKeyListener implements DialogInterface.OnKeyListener {

    final SendOrderInfoConfirmDialogFragment fragment;


    SendOrderKeyListener(SendOrderInfoConfirmDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

        // Without an order activity the key is ignored.
        if (null == fragment.orderActivity) {
            return false;
        }

        // Only the key-down event acts, so one Back press runs the handling once and not again on
        // key-up.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            Logger.d(fragment.tag, "------ ACTION_DOWN() ------");
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    Logger.d(fragment.tag, "------ KEYCODE_BACK() ------");
                    fragment.orderActivity.setIsShowDialog(false);
                    fragment.handleSendButton();
                    fragment.getDialog().dismiss();
                    break;
                default:
                    break;
            }
        }
        return false;
    }
}
