package com.jd.mobiledd.sdk.foreground.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;
import android.widget.ImageView;

import com.jd.mobiledd.sdk.ProgramRun;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.SdkPrefs;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.storage.ChatDbHelper;
import com.jd.mobiledd.sdk.utils.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import standin.Store;

/** The settings screen: switches persist and govern the new-message alerts; clearing. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private ProgramRun run;
    /**
     * Both services come from the Robolectric app and are read through their shadows.
     */
    private NotificationManager notifications;
    private Vibrator vibrator;

    @Before
    public void start() throws Exception {
        run = new ProgramRun();
        notifications = (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
        vibrator = (Vibrator) run.app.getSystemService(Context.VIBRATOR_SERVICE);
        run.login("u1");
    }

    @After
    public void stop() {
        run.stop();
    }

    @Test
    public void switchesPersistAndGovernTheNewMessageAlert() throws Exception {
        SettingActivity screen = open();
        // Turns on vibration and the switch that puts the message text in the notification.
        screen.findViewById(R.id.vibrate).performClick();
        screen.findViewById(R.id.message_notice_more).performClick();
        // Waiting out the sample vibration means the later isVibrating check can only be met by
        // the message alert.
        run.pump(() -> !shadowOf(vibrator).isVibrating(), 2); // the switch's own sample vibration

        // Reopened, the screen shows what was stored.
        screen = open();
        // This second instance can only get the switch state from storage, not from the first
        // screen's views.
        assertEquals(R.drawable.switch_on, icon(screen, R.id.vibrate));
        assertEquals(R.drawable.switch_on, icon(screen, R.id.message_notice_more));
        // The stored vibration mode for u1 is 1 after the switch.
        assertEquals(1, SdkPrefs.getVibrationMode(run.app, "u1"));

        // The next answer vibrates and its notification shows the text itself.
        run.standIns.chat.waiterSays("u1", "the text itself");
        // Both the notification and a running vibration must appear before the checks below.
        run.pump(() -> shadowOf(notifications).getNotification(1028) != null && shadowOf(vibrator).isVibrating(), 10);
        Notification n = shadowOf(notifications).getNotification(1028);
        assertEquals("the text itself", n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void withNewMessageAlertsOffAnAnswerIsOnlyStored() throws Exception {
        SettingActivity screen = open();
        // Turns new-message alerts off; the icon shows the change at once.
        screen.findViewById(R.id.new_message_notice).performClick();
        assertEquals(R.drawable.switch_off, icon(screen, R.id.new_message_notice));

        Store.Msg answer = run.standIns.chat.waiterSays("u1", "quiet answer");
        // Storing the answer's id shows the message was received.
        run.pump(() -> store().hasChatDownMsgId("u1", answer.msgId), 10);
        // A condition that never holds makes pump run its whole bound of 1, leaving time for a
        // late notification before the check.
        run.pump(() -> false, 1);
        assertNull(shadowOf(notifications).getNotification(1028));
    }

    @Test
    public void clearsMessagesConversationsAndCachedFiles() throws Exception {
        Store.Msg answer = run.standIns.chat.waiterSays("u1", "to be cleared");
        // The message and its conversation must both exist first, or the checks below could pass
        // with nothing cleared.
        run.pump(() -> store().hasChatDownMsgId("u1", answer.msgId), 10);
        run.pump(() -> !store().getConversationList("u1").isEmpty(), 10);
        // A file in the image cache directory, to see that clearing the cache deletes files there.
        File cached = new File(StorageUtils.getImageCacheDir(), "picture.jpg");
        assertTrue(cached.createNewFile());
        SettingActivity screen = open();

        clickAndConfirm(screen, R.id.clear_cache);
        assertFalse(cached.exists());
        // Clearing the cache also resets the message's auto-download value to "0".
        assertEquals("0", store().selectChatMsgAutoDownLoad(answer.msgId));

        clickAndConfirm(screen, R.id.clear_recent_chat);
        assertTrue(store().getConversationList("u1").isEmpty());

        clickAndConfirm(screen, R.id.clear_all_chat_message);
        // Clearing all messages leaves no last message and forgets the received message id.
        assertNull(store().getLastChatMsg("u1"));
        assertFalse(store().hasChatDownMsgId("u1", answer.msgId));
    }

    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static void clickAndConfirm(SettingActivity screen, int item) {
        screen.findViewById(item).performClick();
        // The confirm dialog is the latest one shown after the click.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_ok).performClick();
    }

    private static int icon(SettingActivity screen, int id) {
        // The resource id the drawable was created from, so a switch can be compared with the
        // switch_on and switch_off drawables.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static ChatDbHelper store() {
        return ForegroundAppSetting.getInstance().getUserStore();
    }
}
