/*
 * Handles the button of the dialog built by OfflineDialogTask. It dismisses the dialog stored on
 * the observer and calls ActivityStack.finishAll, printing and swallowing any exception.
 */
package com.jd.mobiledd.sdk;

import android.view.View;

import com.jd.mobiledd.sdk.utils.ActivityStack;

final class OfflineDialogClickListener implements View.OnClickListener {

    final OfflineDialogTask task;

    OfflineDialogClickListener(OfflineDialogTask offlineDialogTask) {
        this.task = offlineDialogTask;
    }

    @Override
    public final void onClick(View v) {
        try {
            task.observer.mDialog.dismiss();
            ActivityStack.getInstance();
            ActivityStack.finishAll();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
