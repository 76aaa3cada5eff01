/*
 * Calls startLoading on the log monitor only when the date text differs from the date captured as
 * the picker opened, so picking the same day does not reload.
 */
package com.jd.mobiledd.sdk.monitor;

import android.view.View;

/**
 * Refresh data while date selected
 */
final class RefreshOnChangeListener implements View.OnClickListener {

  private final String date;
  final DebugMonitorClickListener outer;

  RefreshOnChangeListener(DebugMonitorClickListener outer, String date) {
    this.outer = outer;
    this.date = date;
  }

  @Override
  public final void onClick(View v) {
    if (!date.equals(outer.monitor.dateView.getText().toString())) {
      outer.monitor.startLoading();
    }
  }
}
