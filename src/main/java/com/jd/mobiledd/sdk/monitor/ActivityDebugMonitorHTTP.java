/*
 * Shows, for one chosen day, the records from a per-day protocol file: each line is parsed as
 * JSON, records with a "type" field become list rows and are grouped by type, and a text view
 * lists total and per-type counts and byte sizes. The date text and the previous/next buttons go
 * through DebugMonitorHTTPClickListener, which changes the date and calls reload(). reload clears
 * the views, shows a progress dialog and starts a daemon DataLoader thread. DataLoader reads the
 * file off the UI thread and posts each view change back with runOnUiThread, the last post
 * dismissing the dialog. Tapping a row opens the detail screen.
 */
package com.jd.mobiledd.sdk.monitor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.foreground.adapter.ItemListAdapter;
import com.jd.mobiledd.sdk.json.JSONObjectProxy;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ActivityDebugMonitorHTTP extends Activity {

  ProgressDialog progressDialog;

  HttpAdapter adapter;
  TextView countDetailView;
  ListView listView;
  TextView dateView;
  /**
   * Records grouped by their "type" value. Only the loader thread writes it, and it is cleared
   * each time a file is read, so it holds just the last day that loaded.
   */
  HashMap<String, ArrayList<JSONObjectProxy>> itemsByType = new HashMap<String, ArrayList<JSONObjectProxy>>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(View.inflate(this, R.layout.jd_dongdong_sdk_activity_debug_monitor_http, null));

    DebugMonitorHTTPClickListener clickListener = new DebugMonitorHTTPClickListener(this);

    countDetailView = (TextView) this.findViewById(R.id.count_detail);
    countDetailView.setMovementMethod(new ScrollingMovementMethod());

    dateView = (TextView) findViewById(R.id.selected_date);
    dateView.setOnClickListener(clickListener);

    findViewById(R.id.last_date).setOnClickListener(clickListener);
    findViewById(R.id.next_date).setOnClickListener(clickListener);

    // The date must be set before reload() below, because the loader builds the file name from
    // this text.
    dateView.setText(today());

    listView = (ListView) this.findViewById(R.id.vListView);
    listView.setOnItemClickListener(new HttpItemClickListener(this));
    adapter = new HttpAdapter(this);
    listView.setAdapter(adapter);

    // Not cancelable, so the list stays behind the dialog until DismissDialogRunnable runs at the
    // end of loading.
    progressDialog = new ProgressDialog(this);
    progressDialog.setMessage("Please wait while computing...");
    progressDialog.setIndeterminate(true);
    progressDialog.setCancelable(false);

    reload();
  }

  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem item) {
    switch (item.getItemId()) {
      // Home/up closes this screen; the event is still passed on to the superclass.
      case android.R.id.home:
        finish();
        break;
    }

    return super.onMenuItemSelected(featureId, item);
  }

  /**
   * Touches views and the dialog, so it must be called on the UI thread. Old rows and status text
   * are cleared first so the new day's results do not mix with the previous ones. The thread is a
   * daemon so it does not keep the process alive.
   */
  final void reload() {
    adapter.clear();
    countDetailView.setText(null);
    progressDialog.show();
    DataLoader reloader = new DataLoader(this);
    Thread t = new Thread(reloader);
    t.setDaemon(true);
    t.start();
  }

  final class DataLoader implements Runnable {
    Activity activity;

    // enclosing activity, used by the UI runnables
    final ActivityDebugMonitorHTTP http = ActivityDebugMonitorHTTP.this;

    public DataLoader(Activity activity) {
      this.activity = activity;
    }

    private void showStatus(String text) {
      activity.runOnUiThread(new AppendTextRunnable(this, text));
    }

    @Override
    public final void run() {
      // The file name comes from the yyyy-MM-dd text currently shown in the date view.
      String path = ProtocolFiles.httpProtocolFileName(dateView.getText().toString());
      ArrayList<String> lines = ProtocolFiles.readLines(activity, path);
      // A null result means the file could not be read; then nothing is grouped or listed, and
      // only the dialog is dismissed below.
      if (lines != null) {
        itemsByType.clear();
        // total counts every line, including lines without "type" that are neither listed nor
        // added to totalSize.
        int total = lines.size();
        long totalSize = 0;
        for (String line : lines) {
          JSONObjectProxy obj = new JSONObjectProxy(line);
          String type = obj.getStringOrNull("type");
          if (type != null) {
            String http = obj.getStringOrNull("http");
            if (http != null) {
              // Size is the byte length of the "http" text in the platform's default charset, not
              // the size of the whole line.
              totalSize += http.getBytes().length;
            }
            ArrayList<JSONObjectProxy> items = itemsByType.get(type);
            // A type's list is created the first time that type is seen; putting the same list
            // back on later lines changes nothing.
            if (items == null) {
              items = new ArrayList<JSONObjectProxy>();
            }
            items.add(obj);
            itemsByType.put(type, items);
            // Each record is posted on its own, so rows appear while parsing goes on.
            activity.runOnUiThread(new AddItemRunnable(this, obj));
          }
        }
        // Status line with the line count and the formatted total, for example 3 lines whose
        // "http" texts total 1536 bytes show 3 and "1.5 K".
        showStatus(String.format("协议总条数:%d * 总大小：%s", total, formatSize(totalSize)));
        if (!itemsByType.isEmpty()) {
          // HashMap iteration order is unspecified, so the per-type lines can appear in any order.
          Set<Map.Entry<String, ArrayList<JSONObjectProxy>>> entries = itemsByType.entrySet();
          for (Map.Entry<String, ArrayList<JSONObjectProxy>> entry : entries) {
            ArrayList<JSONObjectProxy> items = entry.getValue();
            long size = 0;
            for (JSONObjectProxy item : items) {
              String http = item.getStringOrNull("http");
              if (http != null) {
                size += http.getBytes().length;
              }
            }
            showStatus(String.format("协议:%s * 数量:%d * 大小:%s", entry.getKey(), items.size(), formatSize(size)));
          }
        }
      }
      // Runs whether or not the file was read, so the dialog from reload() is always closed.
      activity.runOnUiThread(new DismissDialogRunnable(this));
    }
  }

  public final class HttpAdapter extends ItemListAdapter {

    public HttpAdapter(Activity activity) {
      super(activity);
    }

    @Override
    protected final View inflateItemView() {
      return inflater.inflate(R.layout.jd_dongdong_sdk_item_debug_monitor_http, null);
    }

    @Override
    protected final ItemListAdapter.ViewHolder createViewHolder() {
      return new HttpViewHolder();
    }

    private final class HttpViewHolder extends ItemListAdapter.ViewHolder {

      TextView typeView;
      TextView flowView;

      @Override
      public final void bindViews(View view) {
        typeView = (TextView) view.findViewById(R.id.type);
        flowView = (TextView) view.findViewById(R.id.flow);
      }

      @Override
      public final void bindData(Object t, final int position) {
        // The cast holds because rows are added only through AddItemRunnable, which passes
        // JSONObjectProxy records.
        JSONObjectProxy data = (JSONObjectProxy) t;
        String type = data.getStringOrNull("type");
        String http = data.getStringOrNull("http");
        typeView.setText(type);
        // Records without "http" text show an empty flowView.
        if (http != null) {
          flowView.setText(formatSize(http.getBytes().length));
        } else {
          flowView.setText(null);
        }
      }
    }
  }

  /**
   * Handle file size format
   * 
   * @param byteCount long
   * @return String
   */
  public static String formatSize(long byteCount) {
    // Uses steps of 1024 with at most two decimals and no trailing zeros: 512 gives "512 B", 1024
    // gives "1 K", 1536 gives "1.5 K", and 3145728 gives "3 M".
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

  /**
   * Returns the parsed {@link Date} for the given date string.
   * 
   * @param dateText the date text, can be <code>null</code>
   * @param pattern the pattern to parse the date text
   * @return the parsed {@link Date}
   */
  public static Date parseDate(String dateText, String pattern) {
    // Empty or null text gives the current time. Text that does not parse also falls back to the
    // current time, so a Date is always returned.
    Calendar c;
    if (TextUtils.isEmpty(dateText)) {
      c = Calendar.getInstance();
      c.setTimeInMillis(System.currentTimeMillis());
      return c.getTime();
    }
    SimpleDateFormat formator = new SimpleDateFormat(pattern);
    try {
      return formator.parse(dateText);
    } catch (Exception e) {
    }
    return Calendar.getInstance().getTime();
  }

  /**
   * 获取指定日期的前一天
   * 
   * @param date
   * @return 返回格式"yyyy-MM-dd"
   */
  public static String previousDate(String date) {
    // Setting DATE to day - 1 relies on the lenient Calendar rolling over, so day 1 becomes the
    // last day of the previous month. Empty or unparseable input returns today.
    if (!TextUtils.isEmpty(date)) {
      Date d;
      try {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        d = sdf.parse(date);
        Calendar c = new GregorianCalendar();
        c.setTime(d);
        int day = c.get(Calendar.DATE);
        c.set(Calendar.DATE, day - 1);
        return DateFormat.format("yyyy-MM-dd", c).toString();
      } catch (Exception e) {
      }
    }
    return today();
  }

  /**
   * 获取指定日期的第二天
   * 
   * @param date
   * @return 返回格式"yyyy-MM-dd"
   */
  public static String nextDate(String date) {
    // As in previousDate, day + 1 past the end of the month rolls over to the 1st of the next
    // month. Empty or unparseable input returns today.
    if (!TextUtils.isEmpty(date)) {
      Date d;
      try {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        d = sdf.parse(date);
        Calendar c = new GregorianCalendar();
        c.setTime(d);
        int day = c.get(Calendar.DATE);
        c.set(Calendar.DATE, day + 1);
        return DateFormat.format("yyyy-MM-dd", c).toString();
      } catch (Exception e) {
      }
    }
    return today();
  }

  /**
   * Formats the current time in the device's default time zone as yyyy-MM-dd.
   */
  private static String today() {
    return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
  }
}
