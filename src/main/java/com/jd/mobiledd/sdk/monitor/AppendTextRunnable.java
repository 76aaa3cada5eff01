package com.jd.mobiledd.sdk.monitor;

/**
 * Appends a status line to the count detail view
 */
final class AppendTextRunnable implements Runnable {

  /**
   * @param dataLoader
   * @param string
   */
  AppendTextRunnable(ActivityDebugMonitorHTTP.DataLoader dataLoader, String string) {
    this.outer = dataLoader;
    this.text = string;
  }

  final String text;
  final ActivityDebugMonitorHTTP.DataLoader outer;

  @Override
  public final void run() {
    // Runs on the UI thread; each status line gets its own line break, so lines appear in the
    // order the loader posted them.
    outer.http.countDetailView.append(text);
    outer.http.countDetailView.append("\n");
  }

}
