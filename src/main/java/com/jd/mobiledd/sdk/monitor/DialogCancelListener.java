/*
 * Cancel handler of the log monitor's date dialog. Its onClick runs no code, so the date and data
 * stay as they were, and AlertDialog closes the dialog itself.
 */
package com.jd.mobiledd.sdk.monitor;

import android.content.DialogInterface;

/**
 * Cancel button onclick
 */
final class DialogCancelListener implements DialogInterface.OnClickListener {
  /**
   * @param activityDebugMonitor
   */
  DialogCancelListener(ActivityDebugMonitor activityDebugMonitor) {
    this.monitor = activityDebugMonitor;
  }

  final ActivityDebugMonitor monitor;

  @Override
  public final void onClick(DialogInterface dialog, int whichButton) {
  }
}
