package com.jd.mobiledd.sdk.foreground.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.jd.mobiledd.sdk.ProgramRun;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.foreground.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.Store;

/** The chat screen while the server keeps the customer in the queue of the chosen group. */
@RunWith(RobolectricTestRunner.class)
public class LineUpTest {
    private ProgramRun run;

    @Before
    public void start() throws Exception {
        run = new ProgramRun();
        run.login("u1");
    }

    @After
    public void stop() {
        run.stop();
    }

    @Test
    public void queuedCustomerSeesPositionUpdatesAndLeavesTheQueue() throws Exception {
        Store store = run.standIns.store;
        store.link("u2", null, 1);   // Amy, the group's only waiter, serves u2
        store.link("u3", null, 1);   // and u3 waits first
        ActivityController<? extends Activity> chat = Screens.chooseGroup(run, 0);
        assertTrue(run.pump(() -> Screens.toast().endsWith("还有2位等待"), 10));

        store.leaveQueue("u3");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));   // the next queue poll
        assertTrue(run.pump(() -> Screens.toast().endsWith("还有1位等待"), 10));

        chat.get().findViewById(R.id.jd_dongdong_sdk_title_left_btn).performClick();
        chat.pause().stop().destroy();
        // Leaving the chat leaves the queue: a newcomer is first, and a freed waiter is not given to u1.
        assertTrue(run.pump(() -> store.link("u4", null, 1).lineupNo == 1, 10));
        run.standIns.chat.endSession("u2");
        assertNull(store.assignedWaiter("u1"));
        assertEquals("waiter_ps1", store.assignedWaiter("u4"));
    }
}
