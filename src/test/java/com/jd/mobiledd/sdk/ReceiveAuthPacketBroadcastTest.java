package com.jd.mobiledd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.activity.ChatListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Kicked out by the service (m_chat_error code 5): the offline dialog, then everything closes. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveAuthPacketBroadcastTest {
    private ProgramRun run;
    private ChatListActivity screen;

    @Before
    public void start() throws Exception {
        run = new ProgramRun();
        run.login("u1");
        screen = Robolectric.buildActivity(ChatListActivity.class,
                new Intent(run.app, ChatListActivity.class).putExtra("pin", "u1")).setup().get();
    }

    @After
    public void stop() {
        run.stop();
    }

    @Test
    public void kickedOutInFrontShowsTheOfflineDialogAndQuits() throws Exception {
        // Makes the chat list the top task's activity, which puts the program on the dialog path;
        // the other test leaves the task list empty.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(run.app, ChatListActivity.class);
        shadowOf((ActivityManager) run.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(top));

        run.standIns.chat.kick("u1", "logged in elsewhere");
        run.pump(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的账户已在其它终端登录，请重新登录",
                ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString());
        // activeIndex is already -1 while the screen is still open, so closing waits for the user.
        assertEquals(-1, ForegroundAppSetting.getInstance().activeIndex);
        assertFalse(screen.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper before the screen's state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(screen.isFinishing());
        assertTrue(BaseApplication.getInstance().activities.isEmpty());
    }

    @Test
    public void kickedOutInTheBackgroundClosesTheScreensWithoutADialog() throws Exception {
        run.standIns.chat.kick("u1", "logged in elsewhere");
        // pump returns false on timeout instead of failing, so the result is asserted on the next
        // line.
        run.pump(() -> screen.isFinishing(), 10);
        assertTrue(screen.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(-1, ForegroundAppSetting.getInstance().activeIndex);
    }
}
