package com.jd.mobiledd.sdk.foreground.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jd.mobiledd.sdk.ProgramRun;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.http.HttpTaskExecutor;
import com.jd.mobiledd.sdk.message.BaseMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import standin.StandIns;

/** History screens: server history page by page (HistoryMsgActivity), stored history (JD...). */
@RunWith(RobolectricTestRunner.class)
public class HistoryMsgActivityTest {
    /**
     * Replaced for every test in start and stopped in stop, so each test works on a new run and
     * its own login.
     */
    private ProgramRun run;

    @Before
    public void start() throws Exception {
        run = new ProgramRun();
    }

    @After
    public void stop() {
        run.stop();
    }

    @Test
    public void loadsOlderPagesFromTheServerWithTextImageAndVoiceRows() throws Exception {
        // Twenty text lines plus the image and voice messages below make 22 messages, two more
        // than the first page shows, so exactly one older page of two rows is left.
        for (int i = 1; i <= 20; i++) {
            run.standIns.chat.waiterSays("u1", "line " + i);
        }
        // The img tag with the image-file class is expected to render as a picture row, reported
        // by rows as "image".
        run.standIns.chat.waiterSays("u1", "<img class=\"image-file\" src=\"http://" + StandIns.HOST + "/jfs/t1/p.jpg\">");
        // A link ending in .spx is expected to render as a voice row; it is the newest message.
        run.standIns.chat.waiterSays("u1", "http://" + StandIns.HOST + "/jfs/t2/v.spx");
        run.login("u1");
        HistoryMsgActivity screen = Robolectric.buildActivity(HistoryMsgActivity.class).setup().get();
        PullToRefreshListView pull = screen.findViewById(R.id.chat_list_view);

        // The first page holds the newest 20 messages, oldest first.
        run.pump(() -> rows(pull).size() == 20, 10);
        List<String> rows = rows(pull);
        assertEquals("text:line 3", rows.get(0));
        assertEquals("image", rows.get(18));
        assertEquals("voice", rows.get(19));

        // Pulling loads the page before it on top.
        pullDown(pull);
        run.pump(() -> rows(pull).size() == 22, 10);
        assertEquals("text:line 1", rows(pull).get(0));
        assertEquals("text:line 3", rows(pull).get(2));

        // A pull past the oldest page ends the paging.
        pullDown(pull);
        // Nothing is left to fetch, so this pull ends with the mode set to DISABLED instead of new
        // rows, and the count stays 22.
        run.pump(() -> pull.getMode() == PullToRefreshBase.Mode.DISABLED, 10);
        assertEquals(PullToRefreshBase.Mode.DISABLED, pull.getMode());
        assertEquals(22, rows(pull).size());
    }

    @Test
    public void withNoHistoryTheListStaysEmptyAndPullingStops() throws Exception {
        run.login("u1");
        HistoryMsgActivity screen = Robolectric.buildActivity(HistoryMsgActivity.class).setup().get();
        PullToRefreshListView pull = screen.findViewById(R.id.chat_list_view);
        // With nothing seeded, the first load alone finds no history and disables pulling without
        // any drag.
        run.pump(() -> pull.getMode() == PullToRefreshBase.Mode.DISABLED, 10);
        assertEquals(PullToRefreshBase.Mode.DISABLED, pull.getMode());
        assertEquals(0, rows(pull).size());
    }

    @Test
    public void aFailedLoadClosesTheSpinnerAndLeavesPullingOn() throws Exception {
        run.login("u1");
        run.standIns.http.stop();
        HistoryMsgActivity screen = Robolectric.buildActivity(HistoryMsgActivity.class).setup().get();
        PullToRefreshListView pull = screen.findViewById(R.id.chat_list_view);
        // Read right after setup, so this is the loading dialog the screen opened for that first
        // load.
        Dialog loading = ShadowDialog.getLatestDialog();
        run.pump(() -> !loading.isShowing(), 10);
        assertFalse(loading.isShowing());
        // Unlike the empty case, a failure keeps PULL_FROM_START so the user can pull to try
        // again.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());
        assertEquals(0, rows(pull).size());
    }

    @Test
    public void aPageThatFailsStopsTheSpinnerAndIsAskedForAgainByTheNextPull() throws Exception {
        for (int i = 1; i <= 22; i++) {
            run.standIns.chat.waiterSays("u1", "line " + i);
        }
        run.login("u1");
        HistoryMsgActivity screen = Robolectric.buildActivity(HistoryMsgActivity.class).setup().get();
        PullToRefreshListView pull = screen.findViewById(R.id.chat_list_view);
        assertTrue(run.pump(() -> rows(pull).size() == 20, 10));

        // Only the next request fails; the first page is already on screen.
        run.standIns.http.failing = true;
        pullDown(pull);
        // The failed page must still end the refreshing state.
        assertTrue(run.pump(() -> !pull.isRefreshing(), 10));
        run.standIns.http.failing = false;
        pullDown(pull);
        assertTrue(run.pump(() -> rows(pull).size() == 22, 10));
        assertEquals("text:line 1", rows(pull).get(0));
    }

    @Test
    public void afterTheFirstLoadIsCancelledAPullLoadsTheNewestPage() throws Exception {
        run.standIns.chat.waiterSays("u1", "line 1");
        run.login("u1");
        // A task that blocks on this latch keeps an executor thread busy until the countDown
        // below, while the screen's first load is submitted.
        CountDownLatch busy = new CountDownLatch(1);
        HttpTaskExecutor.getInstance().execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        HistoryMsgActivity screen = Robolectric.buildActivity(HistoryMsgActivity.class).setup().get();
        PullToRefreshListView pull = screen.findViewById(R.id.chat_list_view);
        // Cancelling the loading dialog while the first load is held back is the case under test.
        ShadowDialog.getLatestDialog().cancel();
        busy.countDown();
        CountDownLatch done = new CountDownLatch(1);
        // Waits until this later task has run on the executor, then idles the main looper so
        // anything the load posted is delivered.
        HttpTaskExecutor.getInstance().execute(done::countDown);
        done.await();
        shadowOf(Looper.getMainLooper()).idle();

        // After the cancelled first load, a pull must fetch the newest page, here the single line,
        // and finish refreshing.
        pullDown(pull);
        assertTrue(run.pump(() -> rows(pull).size() == 1, 10));
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void openedAgainForAShopTheScreenShowsTheShopButtonAndEachMessageOnce() throws Exception {
        run.standIns.chat.waiterSays("u1", "line 1");
        run.login("u1");
        ActivityController<HistoryMsgActivity> screen = Robolectric.buildActivity(HistoryMsgActivity.class).setup();
        PullToRefreshListView pull = screen.get().findViewById(R.id.chat_list_view);
        assertTrue(run.pump(() -> rows(pull).size() == 1, 10));

        // Delivers a second intent to the same activity instance, now with the shop extras, which
        // starts another load behind a new loading dialog.
        screen.newIntent(new Intent(run.app, HistoryMsgActivity.class).putExtra("isOpenShop", true).putExtra("shopId", 1001));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(run.pump(() -> !loading.isShowing(), 10));
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.shop_button).getVisibility());
        // The reload after the new intent replaces the rows: the one message appears once, not
        // twice.
        assertEquals(List.of("text:line 1"), rows(pull));
    }

    @Test
    public void storedHistoryPagesByTenFromTheNewest() throws Exception {
        for (int i = 1; i <= 12; i++) {
            run.standIns.chat.waiterSays("u1", "stored " + i);
        }
        run.login("u1");
        // Waits until all 12 messages are in the user store, since this screen pages from stored
        // rows.
        run.pump(() -> com.jd.mobiledd.sdk.foreground.ForegroundAppSetting.getInstance().getUserStore()
                .getChatMsgCountWithUser("u1", "jdserver.com") == 12, 10);
        JDHistoryMsgActivity screen = Robolectric.buildActivity(JDHistoryMsgActivity.class).setup().get();
        PullToRefreshListView pull = screen.findViewById(R.id.history_list);
        // Pages hold ten, newest last: stored 3 to stored 12, so index 0 is stored 3 and index 9
        // is stored 12.
        run.pump(() -> rows(pull).size() == 10, 5);
        assertEquals("text:stored 3", rows(pull).get(0));
        assertEquals("text:stored 12", rows(pull).get(9));

        pullDown(pull);
        // The pull puts stored 1 and 2 on top, 12 rows in all.
        run.pump(() -> rows(pull).size() == 12, 5);
        assertEquals("text:stored 1", rows(pull).get(0));
    }

    /** A person scrolls to the top row and drags the list well down, then lets go. */
    static void pullDown(PullToRefreshListView pull) {
        // Puts the list at its first row and lets layout settle, since a pull from the start
        // begins only when the list is at its top.
        pull.getRefreshableView().setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        float x = pull.getWidth() / 2f;
        // Each point lies further down, from 10 at the touch down to 1400; the last one also
        // serves the UP event.
        float[] ys = {10, 40, 80, 200, 700, 1400};
        long down = SystemClock.uptimeMillis();
        // The loop runs ys.length + 1 times: seven events for six points, one DOWN, five MOVEs and
        // one UP.
        for (int i = 0; i <= ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Math.min keeps the UP event (i = 6) on the last point, 1400, instead of reading past
            // the array; events are 20 ms apart from the shared down time.
            MotionEvent e = MotionEvent.obtain(down, down + 20 * i, action, x, ys[Math.min(i, ys.length - 1)], 0);
            pull.dispatchTouchEvent(e);
            // Returns the event to MotionEvent's pool once it has been dispatched.
            e.recycle();
        }
    }

    /** What each message row shows: "text:..." , "image" or "voice". */
    static List<String> rows(PullToRefreshListView pull) {
        ListView list = pull.getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // A missing adapter gives an empty list instead of a NullPointerException.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Items that are not a BaseMessage get no label and are not counted.
            if (!(adapter.getItem(i) instanceof BaseMessage)) {
                continue;
            }
            // A null convertView makes the adapter build a new row view for each position.
            View row = adapter.getView(i, null, list);
            // Voice is checked first, then image, then text, so a row whose audio play time is
            // visible counts as voice whatever else it shows.
            if (row.findViewById(R.id.jd_dongdong_sdk_audio_play_time).getVisibility() == View.VISIBLE) {
                rows.add("voice");
            } else if (row.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_wrapper).getVisibility() == View.VISIBLE) {
                rows.add("image");
            } else {
                rows.add("text:" + ((TextView) row.findViewById(R.id.jd_dongdong_sdk_tv_chatcontent)).getText());
            }
        }
        return rows;
    }
}
