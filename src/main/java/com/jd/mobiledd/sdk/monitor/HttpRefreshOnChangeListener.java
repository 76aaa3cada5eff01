/*
 * Reloads the HTTP screen only when the date text differs from the date captured as the picker
 * opened, so confirming the same day starts no reload.
 */
package com.jd.mobiledd.sdk.monitor;

import android.view.View;

/**
 * Refresh data while date selected
 */
final class HttpRefreshOnChangeListener implements View.OnClickListener {

  private final String date;
  final DebugMonitorHTTPClickListener outer;

  HttpRefreshOnChangeListener(DebugMonitorHTTPClickListener outer, String date) {
    this.outer = outer;
    this.date = date;
  }

  @Override
  public final void onClick(View v) {
    if (!date.equals(outer.activity.dateView.getText().toString())) {
      outer.activity.reload();
    }
  }
}
