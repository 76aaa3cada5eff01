/*
 * Tests the debug monitor screens over the traffic recorded by the login in start.
 * ActivityDebugMonitor counts the day's socket protocols and can step back a day.
 * ActivityDebugMonitorHTTP lists the HTTP calls of a picked date and opens
 * ActivityDebugMonitorHTTPDetail for one of them. A MobTrack error report must stay stored while
 * its upload fails. The screens load in the background, so each test waits until their
 * progressDialog is hidden before reading views.
 */
package com.jd.mobiledd.sdk.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ListView;

import com.jd.mobiledd.sdk.ProgramRun;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.db.bean.MonitorEntity;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.storage.ChatDbHelper;
import com.jd.mobiledd.sdk.json.JSONObjectProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.List;

/**
 * The debug monitor lists the day's recorded protocol traffic and HTTP calls, by date; MobTrack
 * keeps error reports until they are uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityDebugMonitorTest {
    private ProgramRun run;

    @Before
    public void start() throws Exception {
        run = new ProgramRun();
        run.login("u1"); // records the socket traffic and the HTTP calls of a login
    }

    @After
    public void stop() {
        run.stop();
    }

    @Test
    public void showsTodaysTrafficByTypeThenTheHttpCallsAndOneCallsDetails() throws Exception {
        ActivityDebugMonitor monitor = Robolectric.buildActivity(ActivityDebugMonitor.class).setup().get();
        // pump's result is ignored here; the assertions below fail anyway if the load did not
        // finish.
        run.pump(() -> !monitor.progressDialog.isShowing(), 5);
        // The login sent exactly one m_auth, so the day's log must list it with a count of 1.
        assertTrue(monitor.logView.getText().toString().contains("协议:m_auth * 数量:1"));
        // A count of at least 2 covers the auth plus the other records of the login.
        assertTrue(Integer.parseInt(monitor.countView.getText().toString()) >= 2);

        // The day before has no record.
        monitor.findViewById(R.id.debug_prev_day).performClick();
        run.pump(() -> !monitor.progressDialog.isShowing(), 5);
        // Nothing was recorded on the previous day, so the count is "0" and the log is empty.
        assertEquals("0", monitor.countView.getText().toString());
        assertEquals("", monitor.logView.getText().toString());

        // The HTTP button opens the list of HTTP calls; an item opens its details.
        monitor.findViewById(R.id.go_http).performClick();
        // The HTTP screen is built from the started intent, so it receives whatever extras the
        // monitor put in it.
        Intent next = shadowOf(monitor).getNextStartedActivity();
        assertEquals(ActivityDebugMonitorHTTP.class.getName(), next.getComponent().getClassName());
        ActivityDebugMonitorHTTP http = Robolectric.buildActivity(ActivityDebugMonitorHTTP.class, next).setup().get();
        run.pump(() -> !http.progressDialog.isShowing(), 5);
        // position returns -1 when no listed call has type m_contact, which the next line turns
        // into a failure.
        int item = position(http.listView, "m_contact");
        assertTrue(item >= 0);
        // The click passes no view and id 0, so the list's click handler may only rely on the
        // position.
        http.listView.performItemClick(null, item, 0);
        ActivityDebugMonitorHTTPDetail detail = Robolectric.buildActivity(ActivityDebugMonitorHTTPDetail.class,
                shadowOf(http).getNextStartedActivity()).setup().get();
        // The detail must open with the call's type and its GET method, and its summary must show
        // the ptype parameter.
        assertTrue(detail.detailView.getText().toString().startsWith("业务类型:  m_contact\n协议方式:  GET"));
        assertTrue(detail.summaryView.getText().toString().contains("ptype=m_contact"));
    }

    @Test
    public void theHttpListFiltersByThePickedDate() throws Exception {
        ActivityDebugMonitorHTTP http = Robolectric.buildActivity(ActivityDebugMonitorHTTP.class).setup().get();
        run.pump(() -> !http.progressDialog.isShowing(), 5);
        assertTrue(http.listView.getCount() > 0);

        http.dateView.performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        ((DatePicker) picker.findViewById(R.id.dpdate)).updateDate(yesterday.get(Calendar.YEAR),
                yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DATE));
        // Confirming the picker sets yesterday as the date and reloads the list.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait needs both an empty list and a hidden dialog, so it cannot end while the reload
        // is still running.
        run.pump(() -> http.listView.getCount() == 0 && !http.progressDialog.isShowing(), 5);
        // %tF formats the date as year-month-day, and the date view is expected to show that form.
        assertEquals(String.format("%tF", yesterday), http.dateView.getText().toString());
        assertEquals(0, http.listView.getCount());
    }

    @Test
    public void aTrackedErrorIsKeptWhileItsUploadFails() throws Exception {
        // An error reported as NetworkUtil reports one; the log host it uploads to is unreachable.
        MobTrack.putTrack("NetworkUtil.getIPAddress.", "", 2, "no address", "", 1);
        // The report is stored in the logged-in user's store, where the test reads it back.
        ChatDbHelper store = ForegroundAppSetting.getInstance().getUserStore();
        // Waits until the store returns a list at all.
        run.pump(() -> store.findMonitorEntities(10, false) != null, 5);
        // A condition that never holds makes pump run for its whole limit of 1, which leaves time
        // for the failing upload to be tried before the check.
        run.pump(() -> false, 1);
        List<MonitorEntity> kept = store.findMonitorEntities(10, false);
        // After the failed upload exactly one report must remain, with its api, content and
        // errorType as reported.
        assertEquals(1, kept.size());
        assertEquals("NetworkUtil.getIPAddress.", kept.get(0).data.api);
        assertEquals("no address", kept.get(0).data.content);
        assertEquals(2, kept.get(0).data.errorType);
    }

    /**
     * Items are cast to JSONObjectProxy, so the HTTP list's adapter must hold those; returns the
     * first index whose "type" equals the given text.
     */
    private static int position(ListView list, String type) {
        for (int i = 0; i < list.getCount(); i++) {
            if (type.equals(((JSONObjectProxy) list.getItemAtPosition(i)).getStringOrNull("type"))) {
                return i;
            }
        }
        return -1;
    }
}
