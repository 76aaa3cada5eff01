package com.jd.mobiledd.sdk.monitor;

/**
 * Runnable to update UI textView content
 */
final class StatsUpdateRunnable implements Runnable {
  /**
   * @param logLoader
   */
  StatsUpdateRunnable(ActivityDebugMonitor.LogLoader logLoader) {
    this.outer = logLoader;
  }

  final ActivityDebugMonitor.LogLoader outer;

  @Override
  public final void run() {
    // Fills the summary views from the loader's byte and line counters of both logs, then
    // dismisses the progress dialog. Must run on the UI thread.
    ActivityDebugMonitor monitor = (ActivityDebugMonitor) outer.activity;
    monitor.sizeView.setText(ActivityDebugMonitor.formatSize(outer.primaryBytes + outer.secondaryBytes));
    monitor.countView.setText(String.valueOf(outer.primaryCount + outer.secondaryCount));
    monitor.progressDialog.dismiss();
  }
}
