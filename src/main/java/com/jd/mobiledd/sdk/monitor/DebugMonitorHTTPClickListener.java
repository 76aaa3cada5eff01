/*
 * Handles clicks on the HTTP screen's three date controls. The previous/next buttons replace the
 * date text with the adjacent day and reload at once. Tapping the date opens a dialog with a date
 * picker. Its Ok button writes the picked date and calls HttpRefreshOnChangeListener, which
 * reloads only if the date differs from the one captured when the dialog opened.
 */
package com.jd.mobiledd.sdk.monitor;

import android.app.AlertDialog;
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
final class DebugMonitorHTTPClickListener implements View.OnClickListener {

  /**
   * @param activity
   */
  DebugMonitorHTTPClickListener(ActivityDebugMonitorHTTP activity) {
    this.activity = activity;
  }

  final ActivityDebugMonitorHTTP activity;

  @Override
  public final void onClick(View v) {
    if (v.getId() == R.id.last_date) {
      final String oldString = activity.dateView.getText().toString();
      // Unparseable or empty date text becomes today rather than the adjacent day.
      activity.dateView.setText(ActivityDebugMonitorHTTP.previousDate(oldString));
      activity.reload();
    } else if (v.getId() == R.id.next_date) {
      final String oldString = activity.dateView.getText().toString();
      activity.dateView.setText(ActivityDebugMonitorHTTP.nextDate(oldString));
      activity.reload();
    } else if (v.getId() == R.id.selected_date) {
      final String oldString = activity.dateView.getText().toString();
      ActivityDebugMonitorHTTP act = activity;
      ActivityDebugMonitorHTTP context = activity;
      TextView textView = activity.dateView;
      // Captures the date shown before the dialog opens, so a change can be detected after Ok.
      HttpRefreshOnChangeListener listener = new HttpRefreshOnChangeListener(this, oldString);
      assert textView != null;
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      View view = View.inflate(context, R.layout.jd_dongdong_sdk_tq_dialog_date_select, null);
      DatePicker dp = (DatePicker) view.findViewById(R.id.dpdate);
      builder.setView(view);
      builder.setTitle("日期选择");
      builder.setPositiveButton("Ok", new HttpDatePositiveListener(act, dp, textView, listener));
      builder.setNegativeButton("Cancel", new HttpDialogCancelListener(act));
      String dateText = textView.getText().toString();
      // With empty text the picker keeps its default date. parseDate turns unreadable text into
      // the current time, so init always gets a valid date.
      if (!TextUtils.isEmpty(dateText)) {
        final Date date = ActivityDebugMonitorHTTP.parseDate(dateText, "yyyy-MM-dd");
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH starts at 0, the same as DatePicker, so no adjustment is needed here.
        dp.init(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DATE),
            null);
      }
      builder.create().show();
    }
  }
}
