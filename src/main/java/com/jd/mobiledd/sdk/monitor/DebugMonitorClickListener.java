package com.jd.mobiledd.sdk.monitor;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Button click Listener
 */
final class DebugMonitorClickListener implements View.OnClickListener {

  /**
   * @param activityDebugMonitor
   */
  DebugMonitorClickListener(ActivityDebugMonitor activityDebugMonitor) {
    this.monitor = activityDebugMonitor;
  }

  final ActivityDebugMonitor monitor;

  @Override
  public final void onClick(View v) {
    // The arrow buttons shift the shown date by one day and reload at once; the date field opens a
    // picker dialog instead, and the refresh button reloads the shown day.
    if (v.getId() == R.id.debug_prev_day) {
      final String oldString = monitor.dateView.getText().toString();
      monitor.dateView.setText(ActivityDebugMonitor.previousDay(oldString));
      monitor.startLoading();
    } else if (v.getId() == R.id.debug_next_day) {
      final String oldString = monitor.dateView.getText().toString();
      monitor.dateView.setText(ActivityDebugMonitor.nextDay(oldString));
      monitor.startLoading();
    } else if (v.getId() == R.id.debug_date) {
      final String oldString = monitor.dateView.getText().toString();
      ActivityDebugMonitor act = monitor;
      ActivityDebugMonitor context = monitor;
      TextView textView = monitor.dateView;
      // Captures the date before the dialog opens, so picking the same day again skips the reload.
      RefreshOnChangeListener listener = new RefreshOnChangeListener(this, oldString);
      assert textView != null;
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      View view = View.inflate(context, R.layout.jd_dongdong_sdk_tq_dialog_date_select, null);
      DatePicker dp = (DatePicker) view.findViewById(R.id.dpdate);
      builder.setView(view);
      builder.setTitle("日期选择");
      builder.setPositiveButton("Ok", new DatePositiveListener(act, dp, textView, listener));
      builder.setNegativeButton("Cancel", new DialogCancelListener(act));
      String dateText = textView.getText().toString();
      // preset the picker with the currently shown date
      if (!TextUtils.isEmpty(dateText)) {
        // parseDateOrNow falls back to now on bad text, so the picker always gets a valid date.
        final Date date = ActivityDebugMonitor.parseDateOrNow(dateText, "yyyy-MM-dd");
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH is zero-based, as DatePicker.init expects.
        dp.init(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DATE),
            null);
      }
      builder.create().show();
    } else if (v.getId() == R.id.debug_refresh) {
      monitor.startLoading();
    } else if (v.getId() == R.id.go_http) {
      // Opens the per-request HTTP monitor screen.
      Intent intent = new Intent(monitor, ActivityDebugMonitorHTTP.class);
      monitor.startActivity(intent);
    }
  }
}
