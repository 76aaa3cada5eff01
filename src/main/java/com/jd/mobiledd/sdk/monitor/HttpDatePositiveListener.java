/*
 * Ok handler of the HTTP screen's date dialog. It writes the picker's date into the date view as
 * yyyy-MM-dd, closes the dialog, then calls the given listener, which decides whether to reload.
 */
package com.jd.mobiledd.sdk.monitor;

import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

/**
 * Positive Button click
 */
final class HttpDatePositiveListener implements DialogInterface.OnClickListener {

  /**
   * @param activityDebugMonitor
   * @param dp
   * @param v
   * @param l
   */
  HttpDatePositiveListener(ActivityDebugMonitorHTTP activityDebugMonitor, DatePicker dp, TextView v, View.OnClickListener l) {
    this.activity = activityDebugMonitor;
    this.picker = dp;
    this.dateView = v;
    this.listener = l;
  }

  final ActivityDebugMonitorHTTP activity;
  final DatePicker picker;
  final TextView dateView;
  final View.OnClickListener listener;

  @Override
  public final void onClick(DialogInterface dialog, int whichButton) {
    // Month is 0-based in DatePicker, so + 1; %02d pads, so month 8 and day 3 give "-09-03".
    String text = String.format("%d-%02d-%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
    dateView.setText(text);
    dialog.dismiss();
    if (listener != null) {
      // A null view is passed; HttpRefreshOnChangeListener ignores it and compares only the date
      // text.
      listener.onClick(null);
    }
  }

}
