/*
 * Closes the dialog whichever button was pressed, then asks the application singleton to finish
 * all of its activities; an exception from that call is printed and swallowed, not rethrown.
 */
package com.jd.mobiledd.sdk;

import android.content.DialogInterface;

final class ExitDialogListener implements android.content.DialogInterface.OnClickListener {

    final ReceiveAuthPacketBroadcast broadcast;

    ExitDialogListener(final ReceiveAuthPacketBroadcast broadcast) {
        this.broadcast = broadcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        try {
            BaseApplication.getInstance().finishAllActivities();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
