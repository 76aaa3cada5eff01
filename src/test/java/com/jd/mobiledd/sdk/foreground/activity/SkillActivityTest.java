package com.jd.mobiledd.sdk.foreground.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.jd.mobiledd.sdk.ProgramRun;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.Fragment.MainFragment;
import com.jd.mobiledd.sdk.foreground.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SkillActivityTest {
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
    public void choosingAGroupOpensItsChat() throws Exception {
        Activity skills = Screens.openSkills(run).get();
        // The service desk's groups, without the seller's.
        assertTrue(run.pump(() -> Screens.texts(skills).endsWith(
                "|Pre-sale|Pre-sale questions|After-sale|Returns and repairs|"), 10));
        // Position 0 is Pre-sale, the first group shown.
        shadowOf((ListView) skills.findViewById(R.id.skill_list)).performItemClick(0);
        // The list finishes itself as soon as a group is chosen.
        assertTrue(skills.isFinishing());
        Activity chat = run.startedActivity().get();
        assertTrue(chat instanceof MainFragment);
        assertTrue(run.pump(() -> Screens.texts(chat).contains("Hello, how can we help?"), 10));
        // The id "1" stored for u1 comes from the chosen group.
        assertEquals("1", ForegroundAppSetting.getInstance().getUserStore().getSkillGroupId("u1"));
        // The stored group is used the next time: the chat opens without the list.
        assertTrue(Screens.openSkills(run).get() instanceof MainFragment);
    }

    @Test
    public void noGroupsOrNoServiceLeaveNothingToChoose() throws Exception {
        // The loop below removes index 0 until one group remains, so the group kept is the array's
        // last one.
        com.google.gson.JsonArray groups = run.standIns.store.data.getAsJsonArray("groups");
        while (groups.size() > 1) groups.remove(0);   // only the seller's group is left
        Activity skills = Screens.openSkills(run).get();
        ListView list = skills.findViewById(R.id.skill_list);
        assertTrue(run.pump(() -> !ShadowDialog.getLatestDialog().isShowing(), 10));
        // Zero rows: the remaining group is not offered.
        assertEquals(0, list.getCount());

        // With the service unreachable the loading dialog closes too, on an empty list.
        run.standIns.http.stop();
        Activity again = Screens.openSkills(run).get();
        assertTrue(run.pump(() -> !ShadowDialog.getLatestDialog().isShowing(), 10));
        assertEquals(0, ((ListView) again.findViewById(R.id.skill_list)).getCount());
    }
}
