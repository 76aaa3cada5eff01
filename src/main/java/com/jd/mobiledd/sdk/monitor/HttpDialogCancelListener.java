/*
 * Cancel handler of the HTTP screen's date dialog. It runs no code, so the date stays and nothing
 * reloads, while AlertDialog closes the dialog on its own.
 */
package com.jd.mobiledd.sdk.monitor;

import android.content.DialogInterface;

/**
 * Cancel button onclick
 */
final class HttpDialogCancelListener implements DialogInterface.OnClickListener {
  /**
   * @param activity
   */
  HttpDialogCancelListener(ActivityDebugMonitorHTTP activity) {
    this.activity = activity;
  }

  final ActivityDebugMonitorHTTP activity;

  @Override
  public final void onClick(DialogInterface dialog, int whichButton) {
  }
}
