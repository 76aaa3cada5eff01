package com.jd.mobiledd.sdk.monitor;

import android.text.Html;

/**
 * Append content to chart View
 */
final class HtmlAppendRunnable implements Runnable {
  private final int kind;
  final String message;
  final ActivityDebugMonitor.LogStatsTask outer;

  /**
   * @param logStatsTask
   * @param line
   * @param paramString
   */
  HtmlAppendRunnable(ActivityDebugMonitor.LogStatsTask logStatsTask, int line, String paramString) {
    this.outer = logStatsTask;
    this.kind = line;
    this.message = paramString;
  }

  @Override
  public final void run() {
    // kind 1 renders the message in red and kind 2 in blue; each message is followed by its own
    // line break.
    String html = null;
    if (kind == 1)
      html = String.format("<font color='red'>%s</font>", message);
    else if (kind == 2) {
      html = String.format("<font color= 'blue'>%s</font>", message);
    }
    outer.monitor.countDetail.append(Html.fromHtml(html));
    outer.monitor.countDetail.append("\n");
  }

}
