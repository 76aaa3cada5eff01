package com.jd.mobiledd.sdk.monitor;

/**
 * Dismisses the progress dialog after loading
 */
final class DismissDialogRunnable implements Runnable {
  /**
   * @param dataLoader
   */
  DismissDialogRunnable(ActivityDebugMonitorHTTP.DataLoader dataLoader) {
    outer = dataLoader;
  }

  final ActivityDebugMonitorHTTP.DataLoader outer;

  @Override
  public final void run() {
    // Posted last by the loader, after all item and status runnables, so the dialog closes once
    // those have been queued.
    outer.http.progressDialog.dismiss();
  }

}
