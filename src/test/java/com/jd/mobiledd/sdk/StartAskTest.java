/*
 * Drives JdImSdkWrapper.startAsk through a new ProgramRun and checks which activity it asks
 * Android to start. SkillActivity, to pick a group, opens when u1 has no stored skill group or a
 * non-numeric one; MainFragment showing ChatFragment opens when the stored group is a number. One
 * test starts without a session and sees the login follow, and one checks that repeated starts
 * within a second open one screen.
 */
package com.jd.mobiledd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ListView;

import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.Fragment.ChatFragment;
import com.jd.mobiledd.sdk.foreground.Fragment.MainFragment;
import com.jd.mobiledd.sdk.foreground.activity.SkillActivity;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetSkillGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** startAsk: the screen it opens follows the skill group in the user's store. */
@RunWith(RobolectricTestRunner.class)
public class StartAskTest {
    private ProgramRun run;

    @Before
    public void start() throws Exception {
        run = new ProgramRun();
        // startAsk drops a launch within a second of the last one (the first counts from 0).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @After
    public void stop() {
        run.stop();
    }

    @Test
    public void withoutAStoredGroupTheGroupsAreOffered() throws Exception {
        run.login("u1");
        JdImSdkWrapper.startAsk(run.app, "u1", 0);

        // startedActivity builds whichever activity startAsk asked for, so the instanceof check
        // reads the choice directly.
        Activity screen = run.startedActivity().get();
        assertTrue(screen instanceof SkillActivity);
        ListView groups = screen.findViewById(R.id.skill_list);
        assertTrue(run.pump(() -> groups.getCount() == 2, 10));
        assertEquals("Pre-sale", ((IepGetSkillGroup.Body) groups.getItemAtPosition(0)).name);
    }

    @Test
    public void aStoredGroupOpensTheChat() throws Exception {
        run.login("u1");
        // 1 parses as a number, the case that goes straight to the chat; the next test stores
        // desk, which does not.
        ForegroundAppSetting.getInstance().getUserStore().updateSkillGroupId("u1", "1");

        JdImSdkWrapper.startAsk(run.app, "u1", 0);

        Activity screen = run.startedActivity().get();
        assertTrue(screen instanceof MainFragment);
        Fragment shown = ((MainFragment) screen).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof ChatFragment);
        assertEquals(1, ForegroundAppSetting.getInstance().state);
    }

    @Test
    public void aGroupThatIsNoNumberOffersTheGroups() throws Exception {
        run.login("u1");
        ForegroundAppSetting.getInstance().getUserStore().updateSkillGroupId("u1", "desk");

        JdImSdkWrapper.startAsk(run.app, "u1", 0);

        assertTrue(run.startedActivity().get() instanceof SkillActivity);
    }

    @Test
    public void aStartWithoutASessionLogsInFirst() throws Exception {
        // No login first: the group screen opens at once and the login completes afterwards, so
        // the aid is awaited after the screen check.
        JdImSdkWrapper.startAsk(run.app, "u1", 0);

        assertTrue(run.startedActivity().get() instanceof SkillActivity);
        assertTrue(run.pump(() -> !TextUtils.isEmpty(ForegroundAppSetting.getInstance().userAid), 10));
    }

    @Test
    public void twoStartsWithinASecondOpenOneScreen() throws Exception {
        run.login("u1");
        JdImSdkWrapper.startAsk(run.app, "u1", 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        JdImSdkWrapper.startAsk(run.app, "u1", 0);

        // Each getNextStartedActivity call takes one started intent off the queue: the first
        // returns the launch from the first start, and null on the second shows the start 500 ms
        // later opened nothing.
        assertTrue(shadowOf(run.app).getNextStartedActivity() != null);
        assertNull(shadowOf(run.app).getNextStartedActivity());
        // a second after the first, a start opens the screen again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // This start comes 1100 ms after the first, accepted start but only 600 ms after the
        // dropped one, so the window counts from the last start that opened a screen.
        JdImSdkWrapper.startAsk(run.app, "u1", 0);
        assertTrue(shadowOf(run.app).getNextStartedActivity() != null);
    }
}
