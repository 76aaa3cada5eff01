/*
 * Opens ActivityDebugMonitorHTTPDetail for a tapped row, passing the row's record as a JSON string
 * in the "detail" extra, which the detail screen parses again.
 */
package com.jd.mobiledd.sdk.monitor;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jd.mobiledd.sdk.json.JSONObjectProxy;

/**
 * item click listener
 */
final class HttpItemClickListener implements AdapterView.OnItemClickListener {
  /**
   * @param activityDebugMonitorHTTP
   */
  HttpItemClickListener(ActivityDebugMonitorHTTP activityDebugMonitorHTTP) {
    this.activity = activityDebugMonitorHTTP;
  }

  final ActivityDebugMonitorHTTP activity;

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The adapter holds only JSONObjectProxy records, which makes this cast valid.
    JSONObjectProxy obj = (JSONObjectProxy) parent.getItemAtPosition(position);
    Intent intent = new Intent(activity, ActivityDebugMonitorHTTPDetail.class);
    intent.putExtra("detail", obj.toString());
    activity.startActivity(intent);
  }

}
