/*
 * Debug screen that shows, for the date in dateView, per-type statistics of two logged protocol
 * files named by ProtocolFiles.upProtocolFileName and downProtocolFileName. onCreate wires the
 * date and navigation views to DebugMonitorClickListener, shows today's date and starts the first
 * load. Each load runs LogLoader on a background thread, which groups each file's lines by their
 * JSON "type" field into primaryGroups and secondaryGroups. It then posts one summary line per
 * type, and finally the totals, back to the UI thread. formatSize and the day helpers are static
 * and keep no state.
 */
package com.jd.mobiledd.sdk.monitor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.json.JSONObjectProxy;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class ActivityDebugMonitor extends Activity {
    TextView dateView;
    TextView infoView;
    TextView countView;
    TextView typeView;
    TextView sizeView;
    TextView timeView;
    TextView statusView;
    TextView logView;

    ProgressDialog progressDialog;

    /**
     * Maps each message type to the raw lines of that type; the loader thread clears and refills a
     * map only when its file was read, so a missing file leaves the previous date's groups in
     * place.
     */
    HashMap<String, ArrayList<String>> primaryGroups = new HashMap<String, ArrayList<String>>();
    HashMap<String, ArrayList<String>> secondaryGroups = new HashMap<String, ArrayList<String>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(View.inflate(this, R.layout.activity_debug_monitor, null));

        final DebugMonitorClickListener handler = new DebugMonitorClickListener(this);

        dateView = (TextView) findViewById(R.id.debug_date);
        dateView.setOnClickListener(handler);

        infoView = (TextView) findViewById(R.id.debug_info);
        countView = (TextView) findViewById(R.id.debug_count);
        typeView = (TextView) findViewById(R.id.debug_type);
        sizeView = (TextView) findViewById(R.id.debug_size);
        timeView = (TextView) findViewById(R.id.debug_time);
        statusView = (TextView) findViewById(R.id.debug_status);

        logView = (TextView) findViewById(R.id.debug_log);
        logView.setMovementMethod(new ScrollingMovementMethod());

        findViewById(R.id.debug_prev_day).setOnClickListener(handler);
        findViewById(R.id.debug_next_day).setOnClickListener(handler);
        findViewById(R.id.debug_refresh).setOnClickListener(handler);
        findViewById(R.id.go_http).setOnClickListener(handler);

        dateView.setText(today());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait while computing...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        startLoading();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Clears the log and blocks input with the non-cancelable dialog before the thread starts; the
     * daemon flag keeps the thread from holding the JVM open.
     */
    final void startLoading() {
        logView.setText(null);
        progressDialog.show();

        Thread loadThread = new Thread(new LogLoader(this));
        loadThread.setDaemon(true);
        loadThread.start();
    }

    final class LogLoader implements Runnable {
        Activity activity;

        /**
         * Tag passed with each summary line so HtmlAppendRunnable can tell lines from the
         * downProtocolFileName file (typeSecondary) apart from lines from the upProtocolFileName
         * file (typePrimary).
         */
        public final int typeSecondary = 1;
        public final int typePrimary = 2;

        public LogLoader(Activity activity) {
            this.activity = activity;
        }

        /**
         * Totals for the current run, handed to StatsUpdateRunnable through this loader; run
         * resets them first so a reload does not add to the previous date's figures.
         */
        long primaryBytes = 0;
        int primaryCount = 0;
        long secondaryBytes = 0;
        int secondaryCount = 0;

        /**
         * Views may only be changed on the UI thread, so each summary line is posted there instead
         * of being written from the loader thread.
         */
        private void postProgress(int type, String str) {
            activity.runOnUiThread(new HtmlAppendRunnable(this, type, str));
        }

        @Override
        public final void run() {
            primaryBytes = 0;
            primaryCount = 0;
            secondaryBytes = 0;
            secondaryCount = 0;

            // The date text is in yyyy-MM-dd form, as set by today, previousDay or nextDay.
            final String date = dateView.getText().toString();
            { // primary
                final String primaryUrl = ProtocolFiles.upProtocolFileName(date);
                final ArrayList<String> lines = ProtocolFiles.readLines(activity, primaryUrl);
                // A null result means the file could not be read: the counts stay 0 and nothing is
                // posted for this file.
                if (lines != null) {
                    primaryGroups.clear();

                    primaryCount = lines.size();
                    for (String line : lines) {
                        // Two bytes are added per line for the line break, so a 40-byte line
                        // counts as 42.
                        primaryBytes += line.getBytes().length + 2;//换行符

                        String type = new JSONObjectProxy(line).getStringOrNull("type");
                        Log.d("ycgn", String.valueOf(type));
                        // Lines without a type still count toward the totals but join no group.
                        if (type != null) {
                            ArrayList<String> list = primaryGroups.get(type);
                            if (list == null) {
                                list = new ArrayList<String>();
                            }
                            list.add(line);
                            primaryGroups.put(type, list);
                        }
                    }

                    // Posts one summary per type in HashMap iteration order, so types appear in no
                    // fixed order; each group's byte total is recomputed with the same +2 rule.
                    if (!primaryGroups.isEmpty()) {
                        for (Map.Entry<String, ArrayList<String>> entry : primaryGroups.entrySet()) {
                            long totalBytes = 0;
                            ArrayList<String> list = entry.getValue();
                            for (String line : list) {
                                totalBytes += line.getBytes().length + 2;//换行符
                            }
                            postProgress(typePrimary, String.format("协议:%s * 数量:%d * 大小:%s", entry.getKey(), list.size(), formatSize(totalBytes)));
                        }
                    }
                }
            }

            { // secondary
                // Same steps as the primary block, applied to the second file with its own
                // counters and map.
                final String secondaryUrl = ProtocolFiles.downProtocolFileName(date);
                final ArrayList<String> lines = ProtocolFiles.readLines(activity, secondaryUrl);
                if (lines != null) {
                    secondaryGroups.clear();

                    secondaryCount = lines.size();
                    for (String line : lines) {
                        secondaryBytes += line.getBytes().length + 2;//换行符

                        String type = new JSONObjectProxy(line).getStringOrNull("type");
                        Log.d("ycgn", String.valueOf(type));
                        if (type != null) {
                            ArrayList<String> list = secondaryGroups.get(type);
                            if (list == null) {
                                list = new ArrayList<String>();
                            }
                            list.add(line);
                            secondaryGroups.put(type, list);
                        }
                    }

                    if (!secondaryGroups.isEmpty()) {
                        for (Map.Entry<String, ArrayList<String>> entry : secondaryGroups.entrySet()) {
                            long totalBytes = 0;
                            ArrayList<String> list = entry.getValue();
                            for (String line : list) {
                                totalBytes += line.getBytes().length + 2;//换行符
                            }
                            postProgress(typeSecondary, String.format("协议:%s * 数量:%d * 大小:%s", entry.getKey(), list.size(), formatSize(totalBytes)));
                        }
                    }
                }
            }
            // Posted last, so the totals arrive after every summary line posted above.
            activity.runOnUiThread(new StatsUpdateRunnable(this));
        }
    }

    /**
     * Uses the largest unit that keeps the value at least 1, stepping by 1024 and showing up to
     * two decimals: 500 gives 500 B, 1536 gives 1.5 K and 3145728 gives 3 M.
     */
    public static String formatSize(long bytes) {
        String size;
        double kb = bytes / 1024.0;
        if (kb < 1) {
            size = String.valueOf(bytes) + " B";
        } else {
            DecimalFormat format = new DecimalFormat("#.##");
            double mb = kb / 1024;
            if (mb < 1) {
                size = format.format(kb) + " K";
            } else {
                size = format.format(mb) + " M";
            }
        }
        return size;
    }

    /**
     * Empty input and text that does not match format both yield the current time, so the result
     * is never null.
     */
    public static Date parseDateOrNow(String s, String format) {
        Date date;
        if (TextUtils.isEmpty(s)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            date = calendar.getTime();
        } else {
            try {
                date = new SimpleDateFormat(format).parse(s);
            } catch (Exception e) {
                date = Calendar.getInstance().getTime();
            }
        }
        return date;
    }

    /**
     * Calendar arithmetic handles month and year rollover; empty or unparsable input returns today
     * instead of throwing.
     */
    public static String previousDay(String date) {
        if (!TextUtils.isEmpty(date)) {
            try {
                SimpleDateFormat from = new SimpleDateFormat("yyyy-MM-dd");
                Date day = from.parse(date);
                Calendar cal = new GregorianCalendar();
                cal.setTime(day);
                cal.add(Calendar.DATE, -1);
                return DateFormat.format("yyyy-MM-dd", cal).toString();
            } catch (Exception e) {
            }
        }
        return today();
    }

    /**
     * Works like previousDay but moves one day forward, with the same fallback to today.
     */
    public static String nextDay(String date) {
        if (!TextUtils.isEmpty(date)) {
            try {
                SimpleDateFormat from = new SimpleDateFormat("yyyy-MM-dd");
                Date day = from.parse(date);
                Calendar cal = new GregorianCalendar();
                cal.setTime(day);
                cal.add(Calendar.DATE, 1);
                return DateFormat.format("yyyy-MM-dd", cal).toString();
            } catch (Exception e) {
            }
        }
        return today();
    }

    /**
     * Current date in the device's default time zone, in the same yyyy-MM-dd form that the day
     * helpers parse.
     */
    private static String today() {
        Date date = new Date(System.currentTimeMillis());
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

}
