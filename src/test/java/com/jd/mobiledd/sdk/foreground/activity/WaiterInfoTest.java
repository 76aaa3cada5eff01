package com.jd.mobiledd.sdk.foreground.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.jd.mobiledd.sdk.ProgramRun;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.Fragment.MainFragment;
import com.jd.mobiledd.sdk.foreground.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The waiter's or shop's info, opened from the chat title. */
@RunWith(RobolectricTestRunner.class)
public class WaiterInfoTest {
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

    /** The host opens the chat with a shop, as for a shop's "contact us" button. */
    private Activity shopChat() throws Exception {
        // The extras pick the chat view, a popped waiter, the shop-ask action and shop 1001.
        Intent i = new Intent(run.app, MainFragment.class).putExtra("which", "frgChat").putExtra("waiterIsPop", true)
                .putExtra("action", "com.jd.start.dd.shopask").putExtra("venderId", "1001");
        return Robolectric.buildActivity(MainFragment.class, i).setup().get();
    }

    @Test
    public void shopChatTitleShowsTheWaitersInfo() throws Exception {
        Activity chat = shopChat();
        // The title and the waiter name both show the shop's name before the title is tapped.
        assertTrue(run.pump(() -> Screens.texts(chat).startsWith("Shop A|Shop A|"), 10));
        chat.findViewById(R.id.jd_dongdong_sdk_title_text).performClick();
        Activity info = run.startedActivity().get();
        assertTrue(info instanceof PopWaiterInforActivity);
        // Nickname, pin, shop, the 400 number; no shop button, as the shop has no mobile shop.
        assertTrue(run.pump(() -> Screens.texts(info).equals(
                "客服资料|Shop A|shop_a|Shop A|客服电话：|400-000-0000|查看历史消息|删除聊天记录|"), 10));
    }

    @Test
    public void theInfoScreenOpenedAgainForAnotherWaiterShowsThatWaiter() throws Exception {
        ActivityController<PopWaiterInforActivity> info = Robolectric.buildActivity(PopWaiterInforActivity.class,
                new Intent(run.app, PopWaiterInforActivity.class).putExtra("waiter", "shop_a")).setup();
        assertTrue(run.pump(() -> Screens.texts(info.get()).startsWith("客服资料|Shop A|"), 10));
        // A second intent to the same instance must replace the waiter shown, from Shop A to Amy.
        info.newIntent(new Intent(run.app, PopWaiterInforActivity.class).putExtra("waiter", "waiter_ps1"));
        assertTrue(run.pump(() -> Screens.texts(info.get()).startsWith("客服资料|Amy|"), 10));
    }

    @Test
    public void waiterUnknownToTheServiceShowsNoInfo() throws Exception {
        Activity chat = shopChat();
        assertTrue(run.pump(() -> Screens.texts(chat).startsWith("Shop A|Shop A|"), 10));
        // The chat has already loaded the waiter, so removing the record now affects only the info
        // screen's own request.
        com.google.gson.JsonArray waiters = run.standIns.store.data.getAsJsonArray("waiters");
        waiters.remove(waiters.size() - 1);   // shop_a's record is gone
        chat.findViewById(R.id.jd_dongdong_sdk_title_text).performClick();
        Activity info = run.startedActivity().get();
        // With no record the screen shows the no-info text but keeps the history and delete
        // entries.
        assertTrue(run.pump(() -> Screens.texts(info).equals("客服资料|暂无客服资料|查看历史消息|删除聊天记录|"), 10));
    }

    @Test
    public void serviceDeskWaitersAvatarOpensTheDesksInfo() throws Exception {
        Activity chat = Screens.chooseGroup(run, 0).get();
        // The waiter's message gives a row with an avatar to tap.
        run.standIns.chat.waiterSays("u1", "Hi there");
        assertTrue(run.pump(() -> Screens.texts(chat).contains("|Hi there|"), 10));
        chat.findViewById(R.id.jd_dongdong_sdk_iv_userhead).performClick();
        assertTrue(run.startedActivity().get() instanceof JDWaiterInfoActivity);
    }

    @Test
    public void serviceDeskTitleOpensInfoThatClearsTheChat() throws Exception {
        ActivityController<? extends Activity> chat = Screens.chooseGroup(run, 0);
        run.standIns.chat.waiterSays("u1", "Hi there");
        assertTrue(run.pump(() -> Screens.texts(chat.get()).contains("|Hi there|"), 10));
        chat.get().findViewById(R.id.jd_dongdong_sdk_title_text).performClick();
        // Peeking leaves the intent queued for run.startedActivity below; this copy is needed
        // later to route the result back to the chat.
        Intent opened = shadowOf(run.app).peekNextStartedActivity();
        Activity info = run.startedActivity().get();
        assertTrue(info instanceof JDWaiterInfoActivity);

        info.findViewById(R.id.clear_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The dialog asks to confirm clearing the chat with this waiter.
        assertTrue(Screens.texts(confirm.getWindow().getDecorView()).startsWith("确定清空与该客服的聊天记录吗？|"));
        confirm.findViewById(R.id.dialogOkButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("操作成功", Screens.toast());
        // The toast and a stored count of zero show the history was cleared.
        assertEquals(0, ForegroundAppSetting.getInstance().getUserStore().getChatMsgCountWithUser("u1", "jdserver.com"));

        info.findViewById(R.id.title_back).performClick();
        assertTrue(info.isFinishing());
        // Handing back the info screen's result makes the chat drop the cleared message from its
        // rows.
        shadowOf(chat.get()).receiveResult(opened, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertFalse(Screens.texts(chat.get()).contains("Hi there"));
    }
}
