package com.jd.mobiledd.sdk.monitor;

/**
 * Runnable to update UI textView content
 */
final class StatsUpdateRunnable implements Runnable {
  /**
   * @param logStatsTask
   */
  StatsUpdateRunnable(ActivityDebugMonitor.LogStatsTask logStatsTask) {
    this.outer = logStatsTask;
  }

  final ActivityDebugMonitor.LogStatsTask outer;

  @Override
  public final void run() {
    // Fills the summary views from the task's byte and packet counters, then dismisses the
    // progress dialog. Must run on the UI thread.
    outer.monitor.countFlow.setText(ActivityDebugMonitor.formatSize(outer.upBytes + outer.downBytes));
    outer.monitor.countUpFlow.setText(ActivityDebugMonitor.formatSize(outer.downBytes));
    outer.monitor.countDownFlow.setText(ActivityDebugMonitor.formatSize(outer.upBytes));
    outer.monitor.countPacket.setText(String.valueOf(outer.upCount + outer.downCount));
    outer.monitor.countUpPacket.setText(String.valueOf(outer.downCount));
    outer.monitor.countDownPacket.setText(String.valueOf(outer.upCount));
    outer.monitor.progressDialog.dismiss();
  }
}
