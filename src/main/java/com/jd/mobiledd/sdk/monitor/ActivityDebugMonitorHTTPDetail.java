/*
 * Shows one HTTP record, which the list screen passes as the JSON string in the "detail" extra.
 * The raw "http" text goes into one scrollable view. The other view shows the type, the method,
 * the four size fields and their sum.
 */
package com.jd.mobiledd.sdk.monitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.json.JSONObjectProxy;

import java.text.DecimalFormat;

public class ActivityDebugMonitorHTTPDetail extends Activity {

  TextView detailView;
  TextView summaryView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(View.inflate(this, R.layout.jd_dongdong_sdk_activity_debug_monitor_http_detail, null));

    summaryView = (TextView) this.findViewById(R.id.detail_text);
    summaryView.setMovementMethod(new ScrollingMovementMethod());

    detailView = (TextView) this.findViewById(R.id.detail);
    detailView.setMovementMethod(new ScrollingMovementMethod());

    Intent intent = getIntent();
    String detail = intent.getStringExtra("detail");
    JSONObjectProxy obj = new JSONObjectProxy(detail);
    String type = obj.getStringOrNull("type");
    String method = obj.getStringOrNull("method");
    // Missing size fields count as 0, so they still show as "0 B" and add nothing to the total.
    int requestHeaderSize = obj.optInt("requestHeaderSize", 0);
    int postDateSize = obj.optInt("postDateSize", 0);
    int responseHeaderSize = obj.optInt("responseHeaderSize", 0);
    int responseContentSize = obj.optInt("responseContentSize", 0);
    String text = obj.getStringOrNull("http");
    summaryView.setText(text);
    StringBuffer sb = new StringBuffer();
    // A missing type or method is appended by StringBuffer as the text "null".
    sb.append("业务类型:  ").append(type).append("\n");
    sb.append("协议方式:  ").append(method).append("\n");
    sb.append("请求头大小:  ").append(formatSize(requestHeaderSize)).append("\n");
    sb.append("POST数据大小:  ").append(formatSize(postDateSize)).append("\n");
    sb.append("回应头大小:  ").append(formatSize(responseHeaderSize)).append("\n");
    sb.append("回应数据大小:  ").append(formatSize(responseContentSize)).append("\n");
    // The sum is taken in int before formatting, for example 1000 + 0 + 300 + 2048 = 3348 bytes,
    // shown as "3.27 K".
    sb.append("协议总大小:  ").append(formatSize(requestHeaderSize + postDateSize + responseHeaderSize + responseContentSize));
    detailView.setText(sb);
  }

  /**
   * Handle file size format
   * 
   * @param byteCount long
   * @return String
   */
  private static String formatSize(long byteCount) {
    // Same 1024-step rules as ActivityDebugMonitorHTTP.formatSize: under 1024 bytes gives "B",
    // under 1024 K gives "K", otherwise "M".
    String byteCountStr;
    double size = (byteCount / 1024.0);
    if (size < 1) {
      byteCountStr = String.valueOf(byteCount) + " B";
    } else {
      DecimalFormat df = new DecimalFormat("#.##");
      size = size / 1024.0;
      if (size < 1) { // K
        byteCountStr = df.format(size * 1024) + " K";
      } else {
        byteCountStr = df.format(size) + " M";
      }
    }
    return byteCountStr;
  }

  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem item) {
    switch (item.getItemId()) {
      // Home/up closes this screen and returns to the list.
      case android.R.id.home:
        finish();
        break;
    }

    return super.onMenuItemSelected(featureId, item);
  }

}
