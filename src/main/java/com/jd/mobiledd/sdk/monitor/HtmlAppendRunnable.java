/*
 * Appends one message to the log monitor's logView as coloured HTML, red for kind 1 and blue for
 * kind 2, then a newline. It changes a view, so it has to run on the UI thread.
 */
package com.jd.mobiledd.sdk.monitor;

import android.text.Html;

/**
 * Append content to chart View
 */
final class HtmlAppendRunnable implements Runnable {
  private final int kind;
  final String message;
  final ActivityDebugMonitor.LogLoader outer;

  /**
   * @param logLoader
   * @param kind
   * @param message
   */
  HtmlAppendRunnable(ActivityDebugMonitor.LogLoader logLoader, int kind, String message) {
    this.outer = logLoader;
    this.kind = kind;
    this.message = message;
  }

  @Override
  public final void run() {
    String html = null;
    if (kind == 1)
      html = String.format("<font color='red'>%s</font>", message);
    else if (kind == 2) {
      html = String.format("<font color= 'blue'>%s</font>", message);
    }
    // The cast assumes the loader was created with an ActivityDebugMonitor.
    ActivityDebugMonitor monitor = (ActivityDebugMonitor) outer.activity;
    monitor.logView.append(Html.fromHtml(html));
    monitor.logView.append("\n");
  }

}
