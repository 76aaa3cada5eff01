/*
 * Checks the notification posted when a waiter's answer arrives with no chat screen open, and that
 * a second answer soon after posts none. Both tests read the notification with id 1028 through the
 * Robolectric shadow of NotificationManager, which records what was posted.
 */
package com.jd.mobiledd.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jd.mobiledd.sdk.ProgramRun;
import com.jd.mobiledd.sdk.foreground.activity.ChatListActivity;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new answer while no chat screen is open posts a notification; tapping it opens the list. */
@RunWith(RobolectricTestRunner.class)
public class NotifierTest {
    private ProgramRun run;
    private NotificationManager manager;

    @Before
    public void start() throws Exception {
        run = new ProgramRun();
        manager = (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void stop() {
        run.stop();
    }

    @Test
    public void anAnswerPostsANotificationThatOpensTheConversationList() throws Exception {
        run.login("u1");
        run.standIns.chat.waiterSays("u1", "your parcel left today");
        // The pump only waits for the post; the notification is then fetched again for the checks.
        run.pump(() -> shadowOf(manager).getNotification(1028) != null, 10);
        Notification n = shadowOf(manager).getNotification(1028);
        assertEquals("示例聊天", n.extras.getString(Notification.EXTRA_TITLE));
        // By default the notification counts the unread messages rather than showing the text.
        assertEquals("收到1条新消息", n.extras.getString(Notification.EXTRA_TEXT));
        // The channel the notification names must exist in the manager.
        assertNotNull(manager.getNotificationChannel(n.getChannelId()));

        // Sending the content intent starts an activity, which the application's shadow records:
        // peek waits for it without taking it, get then takes it.
        n.contentIntent.send();
        run.pump(() -> shadowOf(run.app).peekNextStartedActivity() != null, 5);
        Intent opened = shadowOf(run.app).getNextStartedActivity();
        assertEquals(ChatListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("u1", opened.getStringExtra("pin"));
    }

    @Test
    public void aSecondAnswerWithinThreeMinutesPostsNoNewNotification() throws Exception {
        run.login("u1");
        run.standIns.chat.waiterSays("u1", "your parcel left today");
        run.pump(() -> shadowOf(manager).getNotification(1028) != null, 10);
        // With the first one cancelled, any notification found afterwards could only come from the
        // second answer.
        manager.cancel(1028);

        run.standIns.chat.waiterSays("u1", "it arrives tomorrow");
        // Waiting for two answer packets makes sure the second answer was handled before checking
        // that nothing was posted for it.
        assertTrue(run.pump(() -> run.packets("jd.im.sdk.packet.receive_aura").stream().filter(p -> p instanceof TcpDownAnswer).count() == 2, 10));
        assertNull(shadowOf(manager).getNotification(1028));
    }
}
