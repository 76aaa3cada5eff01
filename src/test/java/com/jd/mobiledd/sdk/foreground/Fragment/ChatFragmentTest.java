/*
 * Exercises the chat screen, a MainFragment activity that holds ChatFragment, with u1 logged in
 * before each test. open() stores skill group "1" for u1, waits out startAsk's one-second guard,
 * and takes the activity startAsk started. leave() presses the title's left button and takes the
 * activity through pause, stop and destroy, so an open() after it gets a new screen over the same
 * user store. Views are measured and laid out by hand to the display size, and rows(), pump() and
 * send() do it again before reading, so list children and positions match the latest data.
 * Server-side checks read the chat server's store; client-side checks read getChatMsgLimit.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.JdUncaughtExceptionHandlerTest;
import com.jd.mobiledd.sdk.ProgramRun;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.message.VerForDBorUi;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.utils.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.ChatServer;
import standin.StandIns;
import standin.Store;

/** The chat screen (MainFragment hosting ChatFragment) against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
public class ChatFragmentTest {
    private ProgramRun run;
    /**
     * Replaced by each open() or openSellerChat(); leave() ends the screen this controller drives.
     */
    private ActivityController<?> controller;
    private MainFragment screen;

    @Before
    public void logIn() throws Exception {
        run = new ProgramRun();
        run.login("u1");
    }

    @After
    public void stop() {
        run.stop();
    }

    /** startAsk with a stored numeric skill group opens the chat screen. */
    private void open() throws Exception {
        ForegroundAppSetting.getInstance().getUserStore().updateSkillGroupId("u1", "1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // startAsk's one-second guard
        JdImSdkWrapper.startAsk(run.app, "u1", 0);
        // startedActivity returns the activity startAsk asked to start; it is cast to
        // MainFragment, so any other activity would fail here.
        controller = run.startedActivity();
        screen = (MainFragment) controller.get();
        layout();
    }

    private void layout() {
        View root = screen.getWindow().getDecorView();
        android.util.DisplayMetrics m = root.getResources().getDisplayMetrics();
        // Exactly the display's width and height, set by the qualifiers w360dp-h640dp, so the list
        // creates children for what fits on that screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, m.widthPixels, m.heightPixels);
    }

    private void leave() {
        screen.findViewById(R.id.jd_dongdong_sdk_title_left_btn).performClick();
        // Runs the rest of the lifecycle so the screen is gone before the next open().
        controller.pause().stop().destroy();
    }

    private EditText input() {
        return screen.findViewById(R.id.jd_dongdong_sdk_bottom_bar_et);
    }

    private void send(String text) {
        input().setText(text);
        screen.findViewById(R.id.jd_dongdong_sdk_bottom_bar_send_btn).performClick();
        // Laid out again so a new row is already a child of the list for the checks that follow.
        layout();
    }

    /** The message rows the list shows, top to bottom. */
    private List<View> rows() {
        // Only laid-out children are seen, and children without a chat-content text view are
        // skipped.
        layout();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.jd_dongdong_sdk_lv_chat)).getRefreshableView();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (content(list.getChildAt(i)) != null) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private List<String> texts() {
        List<String> l = new ArrayList<>();
        for (View r : rows()) l.add(content(r).getText().toString());
        return l;
    }

    private static TextView content(View row) {
        return row.findViewById(R.id.jd_dongdong_sdk_tv_chatcontent);
    }

    private View row(String text) {
        for (View r : rows()) {
            // Matches the shown content text exactly; null when that text is not on screen.
            if (content(r).isShown() && text.equals(content(r).getText().toString())) return r;
        }
        return null;
    }

    private boolean shows(View row, int id) {
        View v = row.findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    private boolean pump(java.util.function.BooleanSupplier done) throws Exception {
        // Lays out before each check so row conditions see the latest adapter data; the limit is
        // 10.
        return run.pump(() -> { layout(); return done.getAsBoolean(); }, 10);
    }

    private List<Object> stored() {
        // Up to 100 of u1's stored messages with the service peer; the tests take the last one as
        // the newest.
        return ForegroundAppSetting.getInstance().getUserStore().getChatMsgLimit("u1", "jdserver.com", 0, 100, false);
    }

    private static String text(Object m) {
        // Anything that is not a TcpUpAsk is cast to TcpDownAnswer, so any other message type
        // would throw ClassCastException.
        return m instanceof TcpUpAsk ? ((TcpUpAsk) m).body.msgtext.D : ((TcpDownAnswer) m).body.msgtext.D;
    }

    @Test
    public void opensForPinAndSkillGroup() throws Exception {
        open();
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag(ChatFragment.class.getName()).isVisible());
        assertEquals("京东客服", ((TextView) screen.findViewById(R.id.jd_dongdong_sdk_title_text)).getText().toString());
        assertTrue(input().isShown());
        // The setting's state must read 1 while the chat screen is showing.
        assertEquals(1, ForegroundAppSetting.getInstance().state);
    }

    @Test
    public void sentTextShowsSendingThenSentAndReachesTheServer() throws Exception {
        open();
        send("Where is my parcel?");
        View row = row("Where is my parcel?");
        assertNotNull(row);
        assertEquals("", input().getText().toString());
        // Right after sending, the row shows its progress bar; once the server has the text the
        // bar goes away and the failed button does not appear.
        assertTrue(shows(row, R.id.jd_dongdong_sdk_pb_msg_send_state));
        assertTrue(pump(() -> !shows(row("Where is my parcel?"), R.id.jd_dongdong_sdk_pb_msg_send_state)));
        assertFalse(shows(row("Where is my parcel?"), R.id.jd_dongdong_sdk_btn_msg_state));
        // The text is the server's first message for u1 and is addressed to Store.SERVICE.
        Store.Msg got = run.standIns.store.messages("u1").get(0);
        assertEquals("Where is my parcel?", got.text);
        assertEquals(Store.SERVICE, got.to);
    }

    @Test
    public void waiterAnswerAppearsAndIsStored() throws Exception {
        open();
        run.standIns.chat.waiterSays("u1", "Hello, how can we help?");
        assertTrue(pump(() -> row("Hello, how can we help?") != null));
        // The newest stored message must be the waiter's answer.
        Object last = stored().get(stored().size() - 1);
        assertTrue(last instanceof TcpDownAnswer);
        assertEquals("Hello, how can we help?", text(last));
    }

    @Test
    public void aWaitersEscapedApostropheShowsAsAnApostrophe() throws Exception {
        open();
        // The waiter's text carries the &apos; entity; the row must show it decoded.
        run.standIns.chat.waiterSays("u1", "It&apos;s on its way");
        assertTrue(pump(() -> row("It's on its way") != null));
    }

    @Test
    public void emptyTextIsNotSent() throws Exception {
        open();
        int before = rows().size();
        send("");
        // One pump of 1 gives an empty send time to reach either store if it had gone out.
        run.pump(() -> false, 1);
        assertEquals(before, rows().size());
        assertTrue(stored().isEmpty());
        assertTrue(run.standIns.store.messages("u1").isEmpty());
    }

    /** Opens the chat with two smileys on the device (as the smiley download leaves them) and its smiley panel. */
    private ViewGroup openSmileyPanel(String[] texts) throws Exception {
        for (String t : new String[] {texts[0], texts[1]}) {
            // A 4x4 PNG is written for each of the first two smiley texts, named after the text,
            // before open() builds the panel.
            try (FileOutputStream out = new FileOutputStream(new File(StorageUtils.getSmileyDir(run.app), t + ".png"))) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        open();
        return smileyPanel();
    }

    /** Opens the smiley panel; returns its first page. */
    private ViewGroup smileyPanel() {
        screen.findViewById(R.id.jd_dongdong_sdk_bottom_bar_smily_btn).performClick();
        layout();
        assertTrue(screen.findViewById(R.id.jd_dongdong_sdk_ll_chat_smiley).isShown());
        // The first page is found by its smily_container id inside the pager.
        return screen.findViewById(R.id.jd_dongdong_sdk_smiley_vp).findViewById(R.id.smily_container);
    }

    /** A fresh device has no smileys; a waiter's smiley fetches and unpacks the set into the panel. */
    @Test
    public void smileySetArrivesWithAWaitersSmileyAndTwoAreSent() throws Exception {
        String[] texts = run.app.getResources().getStringArray(R.array.default_smiley_texts);
        // The proxy is closed once the set has arrived; the rest of the test only uses files
        // already on the device.
        try (AutoCloseable proxy = JdUncaughtExceptionHandlerTest.proxyToStandIns()) { // the smiley request names its host
            open();
            ViewPager pager = screen.findViewById(R.id.jd_dongdong_sdk_smiley_vp);
            // The pager has no pages before the waiter's smiley; more than one afterwards means
            // the set was fetched and unpacked.
            assertEquals(0, pager.getAdapter().getCount());
            run.standIns.chat.waiterSays("u1", texts[0]);
            assertTrue(pump(() -> pager.getAdapter().getCount() > 1));
        }
        ViewGroup page = smileyPanel();
        // Children 0 and 1 of the first page are the first two smileys; each click inserts that
        // smiley's text at the cursor.
        page.getChildAt(0).performClick();
        assertTrue(pump(() -> input().getText().toString().equals(texts[0])));
        page.getChildAt(1).performClick();
        assertTrue(pump(() -> input().getText().toString().equals(texts[0] + texts[1])));
        screen.findViewById(R.id.jd_dongdong_sdk_bottom_bar_send_btn).performClick();
        // The waiter's smiley is the first of u1's two messages on the server, so the sent text is
        // at index 1.
        assertTrue(pump(() -> run.standIns.store.messages("u1").size() == 2));
        assertEquals(texts[0] + texts[1], run.standIns.store.messages("u1").get(1).text);
    }

    @Test
    public void smileysInsertAndShowAsImages() throws Exception {
        String[] texts = run.app.getResources().getStringArray(R.array.default_smiley_texts);
        ViewGroup page = openSmileyPanel(texts);
        input().setText("hi ");
        // The cursor goes after "hi " (3 characters), so the smiley is added at the end; the input
        // holds its text and shows it as one ImageSpan.
        input().setSelection(3);
        page.getChildAt(1).performClick();
        assertTrue(pump(() -> input().getText().toString().equals("hi " + texts[1])));
        assertEquals(1, input().getText().getSpans(0, input().length(), ImageSpan.class).length);

        screen.findViewById(R.id.jd_dongdong_sdk_bottom_bar_send_btn).performClick();
        View row = row("hi " + texts[1]);
        assertNotNull(row);
        CharSequence shown = content(row).getText();
        // The sent row shows the smiley as an ImageSpan too, while the server receives the plain
        // text.
        assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);
        assertTrue(pump(() -> !run.standIns.store.messages("u1").isEmpty()));
        assertEquals("hi " + texts[1], run.standIns.store.messages("u1").get(0).text);
    }

    @Test
    public void aSmileyReplacesTheSelectedText() throws Exception {
        String[] texts = run.app.getResources().getStringArray(R.array.default_smiley_texts);
        ViewGroup page = openSmileyPanel(texts);
        input().setText("hi there");
        // Selection 3 to 7 covers "ther" in "hi there", so the smiley replaces it and leaves "e"
        // after it; the cursor then sits at 3 plus the smiley text's length.
        input().setSelection(3, 7);
        page.getChildAt(1).performClick();
        assertTrue(pump(() -> input().getText().toString().equals("hi " + texts[1] + "e")));
        assertEquals(3 + texts[1].length(), input().getSelectionStart());
    }

    @Test
    public void draftIsKeptWhenLeavingAndRestored() throws Exception {
        open();
        input().setText("I would like to ask about");
        leave();

        open();
        // The draft comes back with the cursor at its end, and since it was never sent there is no
        // row and no server message.
        assertEquals("I would like to ask about", input().getText().toString());
        assertEquals(input().length(), input().getSelectionStart());
        assertTrue(rows().isEmpty());
        run.pump(() -> false, 1);
        assertTrue(run.standIns.store.messages("u1").isEmpty());
    }

    /** Long-presses a row's text and picks an entry of the menu it offers; returns the entries. */
    private List<String> longPressAndPick(String text, String entry) {
        // The long press opens a dialog whose list items are maps holding their label under
        // MSG_NAME; the chosen label is clicked by its index and the menu must close.
        content(row(text)).performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView items = menu.findViewById(R.id.jd_dongdong_sdk_lv_text_function);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            entries.add(String.valueOf(((java.util.Map<?, ?>) items.getAdapter().getItem(i)).get("MSG_NAME")));
        }
        shadowOf(items).performItemClick(entries.indexOf(entry));
        assertFalse(menu.isShowing());
        return entries;
    }

    @Test
    public void longPressOffersCopyAndDeleteAndDoesThem() throws Exception {
        open();
        send("Order 9001 please");
        assertTrue(pump(() -> !shows(row("Order 9001 please"), R.id.jd_dongdong_sdk_pb_msg_send_state)));

        List<String> entries = longPressAndPick("Order 9001 please", "复制");
        assertTrue(entries.containsAll(java.util.Arrays.asList("复制", "删除")));
        ClipboardManager clipboard = (ClipboardManager) run.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // "复制" puts the row's text on the clipboard as the primary clip.
        assertEquals("Order 9001 please", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        longPressAndPick("Order 9001 please", "删除");
        Dialog confirm = ShadowDialog.getLatestDialog();
        // "删除" asks first; confirming removes both the row and the stored message.
        confirm.findViewById(R.id.jd_dongdong_sdk_dialog_ok_btn).performClick();
        assertNull(row("Order 9001 please"));
        assertTrue(stored().isEmpty());
    }

    @Test
    public void failedMessageCanBeResent() throws Exception {
        open();
        ConnectivityManager cm = (ConnectivityManager) run.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networks = cm.getAllNetworkInfo();
        // Every network the connectivity manager reports is set to disconnected, so the send fails
        // at once: the row shows the failed button and no progress bar.
        for (NetworkInfo n : networks) { // no network when the message goes out
            shadowOf(cm).setNetworkInfo(n.getType(), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, n.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
        }
        send("Are you there?");
        assertTrue(shows(row("Are you there?"), R.id.jd_dongdong_sdk_btn_msg_state));
        assertFalse(shows(row("Are you there?"), R.id.jd_dongdong_sdk_pb_msg_send_state));

        // The original NetworkInfo objects are put back before resending.
        for (NetworkInfo n : networks) shadowOf(cm).setNetworkInfo(n.getType(), n);
        row("Are you there?").findViewById(R.id.jd_dongdong_sdk_btn_msg_state).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.jd_dongdong_sdk_dialog_ok_btn).performClick();
        // After the confirmed resend the list still holds just this one row, so resending reuses
        // the row; both stores end with one message.
        assertEquals(java.util.Collections.singletonList("Are you there?"), texts());
        assertTrue(shows(row("Are you there?"), R.id.jd_dongdong_sdk_pb_msg_send_state));
        assertTrue(pump(() -> !shows(row("Are you there?"), R.id.jd_dongdong_sdk_pb_msg_send_state)));
        assertFalse(shows(row("Are you there?"), R.id.jd_dongdong_sdk_btn_msg_state));
        assertEquals(1, run.standIns.store.messages("u1").size());
        assertEquals("Are you there?", run.standIns.store.messages("u1").get(0).text);
        assertEquals(1, stored().size());
    }

    @Test
    public void messageTheServerDoesNotTakeInTimeShowsFailedAndReachesItOnceWhenResent() throws Exception {
        open();
        // With the server stopped there is no connection; the extra second per pump step moves the
        // main looper's clock forward so the send timeout can fire.
        run.standIns.chat.stop();
        run.pump(() -> false, 1);
        send("Anyone?");
        assertTrue(pump(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shows(row("Anyone?"), R.id.jd_dongdong_sdk_btn_msg_state);
        }));
        assertFalse(shows(row("Anyone?"), R.id.jd_dongdong_sdk_pb_msg_send_state));
        // The stored send state of the text must read 2.
        assertEquals(2, ((TcpUpAsk) stored().get(0)).verForDBorUi.msg_send_state);

        // the chat server comes back on another port, which the host setting keeps naming (a failed
        // attempt to connect clears it)
        ChatServer back = new ChatServer(run.standIns.store, 0, StandIns.HOST + ":" + run.standIns.http.port()).start();
        try {
            SharedPreferences settings = run.app.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE);
            // The settings are rewritten in every pump step so that they are still in place when
            // u1 comes online on the new server.
            assertTrue(run.pump(() -> settings.edit().putString("host", StandIns.HOST).putInt("port", back.port()).commit()
                    && back.isOnline("u1"), 20));
            run.pump(() -> false, 1);
            // Coming back online must not resend the failed text by itself; only the resend below
            // delivers it, and just once.
            assertTrue(run.standIns.store.messages("u1").isEmpty());
            assertTrue(shows(row("Anyone?"), R.id.jd_dongdong_sdk_btn_msg_state));

            row("Anyone?").findViewById(R.id.jd_dongdong_sdk_btn_msg_state).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.jd_dongdong_sdk_dialog_ok_btn).performClick();
            assertTrue(pump(() -> !shows(row("Anyone?"), R.id.jd_dongdong_sdk_pb_msg_send_state)));
            assertFalse(shows(row("Anyone?"), R.id.jd_dongdong_sdk_btn_msg_state));
            assertEquals(1, run.standIns.store.messages("u1").size());
        } finally {
            back.stop();
        }
    }

    @Test
    public void aTextSentJustBeforeLeavingIsStoredAsSent() throws Exception {
        open();
        send("Back soon");
        leave();
        // Leaving right after sending must not stop the send: the stored state turns SEND_SUCCESS
        // and the server holds the text.
        assertTrue(run.pump(() -> ((TcpUpAsk) stored().get(0)).verForDBorUi.msg_send_state == VerForDBorUi.SEND_SUCCESS, 10));
        assertEquals("Back soon", run.standIns.store.messages("u1").get(0).text);

        open();
        assertFalse(shows(row("Back soon"), R.id.jd_dongdong_sdk_pb_msg_send_state));
        assertFalse(shows(row("Back soon"), R.id.jd_dongdong_sdk_btn_msg_state));
    }

    /**
     * Returns the drawable resource the title's status icon was created from, read through
     * Robolectric's drawable shadow.
     */
    private int titleStatusIcon() {
        ImageView icon = screen.findViewById(R.id.jd_dongdong_sdk_title_online_iv);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void lineUpStateShowsAsTheServerReports() throws Exception {
        // With u2 linked to the group's only waiter, u1's ask is queued, and the server's report
        // shows as a toast that mentions one waiting.
        run.standIns.store.link("u2", null, 1); // another customer has the group's only waiter
        open();
        send("Anybody free?");
        assertTrue(pump(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("1位等待")));
        // Once u2's session ends, u1 is assigned: the client stores the waiter under
        // ask_skill_waiter and the title turns online.
        run.standIns.chat.endSession("u2"); // the queue moves on
        assertTrue(pump(() -> "waiter_ps1".equals(run.app.getSharedPreferences("jd_im_sdk_client_preferences",
                Context.MODE_PRIVATE).getString("ask_skill_waiter", null))));
        assertEquals(R.drawable.jd_dongdong_sdk_online, titleStatusIcon());
    }

    /** Opens shop_a's chat with the intent the conversation list builds for a seller's waiter. */
    private void openSellerChat() {
        // The setting's name is set to the seller before the activity is built directly with these
        // extras, without startAsk; setup() takes it to resumed and visible.
        ForegroundAppSetting.getInstance().name = "shop_a";
        android.content.Intent intent = new android.content.Intent(run.app, MainFragment.class)
                .putExtra("which", "frgChat").putExtra("mPopWaiterPin", "shop_a").putExtra("waiterIsPop", true)
                .putExtra("waiterState", 1).putExtra("action", "com.jd.start.dd.globalask");
        controller = org.robolectric.Robolectric.buildActivity(MainFragment.class, intent).setup();
        screen = (MainFragment) controller.get();
    }

    @Test
    public void waiterStatusShowsAsTheServerReports() throws Exception {
        run.standIns.chat.setWaiterStatus("shop_a", 0);
        openSellerChat();
        // The icon starts online, matching the waiterState extra of 1, and turns offline once the
        // server reports status 0.
        assertEquals(R.drawable.jd_dongdong_sdk_online, titleStatusIcon());
        assertTrue(pump(() -> titleStatusIcon() == R.drawable.jd_dongdong_sdk_offline));

        run.standIns.chat.setWaiterStatus("shop_a", 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // the screen asks once a minute
        assertTrue(pump(() -> titleStatusIcon() == R.drawable.jd_dongdong_sdk_online));
    }

    @Test
    public void unreadBadgeIsADotAtTheInfoButtonsCorner() throws Exception {
        // The answer is stored before the seller's chat opens, so the badge has an unread message
        // to show.
        run.standIns.chat.waiterSays("u1", "The desk answered");
        assertTrue(run.pump(() -> !stored().isEmpty(), 10));
        openSellerChat();
        layout();
        View badge = screen.findViewById(R.id.jd_dongdong_sdk_title_msg_num);
        ImageView info = screen.findViewById(R.id.jd_dongdong_sdk_title_right_btn);
        assertTrue(badge.isShown());
        Rect dot = new Rect(badge.getLeft(), badge.getTop(), badge.getRight(), badge.getBottom());
        Rect icon = new Rect(0, 0, info.getDrawable().getIntrinsicWidth(), info.getDrawable().getIntrinsicHeight());
        // The drawable is centred in the button: a 48-pixel button with a 24-pixel drawable puts
        // it 12 pixels in from the button's left and top.
        icon.offset(info.getLeft() + (info.getWidth() - icon.width()) / 2, info.getTop() + (info.getHeight() - icon.height()) / 2);
        // within the button's top right quarter, covering at most a tenth of its icon
        assertTrue(dot.left >= info.getLeft() + info.getWidth() / 2 && dot.bottom <= info.getTop() + info.getHeight() / 2);
        // Rect.intersect shrinks dot to the overlap when the two meet, so the area check measures
        // only the part of the icon that is covered.
        assertTrue(!dot.intersect(icon) || dot.width() * dot.height() * 10 <= icon.width() * icon.height());
    }

    @Test
    public void closingOrLeavingTheChatEndsTheScreen() throws Exception {
        open();
        screen.findViewById(R.id.jd_dongdong_sdk_title_left_btn).performClick();
        // The title's left button and, below, the back key must each finish the screen; the
        // controller then runs out the lifecycle before the next open().
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();

        open();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        // with no screen open the conversation goes on in the store
        run.standIns.chat.waiterSays("u1", "We are here when you come back");
        assertTrue(pump(() -> !stored().isEmpty()));
        assertEquals("We are here when you come back", text(stored().get(0)));
    }

    /** The adapter's rows, whether laid out or not. */
    private List<String> listed() {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.jd_dongdong_sdk_lv_chat)).getRefreshableView();
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) != null) l.add(text(list.getItemAtPosition(i)));
        }
        return l;
    }

    @Test
    public void historyShowsTheLastTenAndPullingLoadsTheOlderOnes() throws Exception {
        // 13 answers are stored, more than the 10 the screen loads first.
        for (int i = 1; i <= 13; i++) run.standIns.chat.waiterSays("u1", "line " + i);
        assertTrue(run.pump(() -> stored().size() == 13, 10));
        open();
        assertEquals("line 4", listed().get(0));
        assertEquals(10, listed().size());
        assertEquals("line 13", listed().get(9));

        PullToRefreshListView pull = screen.findViewById(R.id.jd_dongdong_sdk_lv_chat);
        // Selection 0 puts the list at its top, where a downward pull starts a refresh.
        pull.getRefreshableView().setSelection(0); // scrolled to the top, then pulled down
        layout();
        long t = android.os.SystemClock.uptimeMillis();
        // The touch goes down at y 10 and moves through 60 and 80 to 900, where it lifts: an
        // 890-pixel downward drag at x 100.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60},
                {MotionEvent.ACTION_MOVE, 80}, {MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
        // The refresh loads the 3 older lines, and with nothing older left the pull mode becomes
        // DISABLED.
        assertTrue(pump(() -> listed().size() == 13 && !pull.isRefreshing()));
        assertEquals("line 1", listed().get(0));
        assertEquals("line 13", listed().get(12));
        assertEquals(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED, pull.getMode());
    }

    @Test
    public void smileyDeleteKeyRemovesAWholeSmiley() throws Exception {
        String[] texts = run.app.getResources().getStringArray(R.array.default_smiley_texts);
        ViewGroup page = openSmileyPanel(texts);
        input().setText("ok" + texts[0]);
        input().setSelection(input().length());
        // The page's last child is the delete key. With the cursor at the end, the first press
        // removes the whole smiley text and leaves "ok"; the second removes one plain character
        // and leaves "o".
        View delete = page.getChildAt(page.getChildCount() - 1);
        delete.performClick();
        assertTrue(pump(() -> input().getText().toString().equals("ok")));
        delete.performClick();
        assertTrue(pump(() -> input().getText().toString().equals("o")));
    }

    @Test
    public void sendingTheRestoredDraftClearsIt() throws Exception {
        open();
        input().setText("About order 9001");
        leave();
        open();
        // The restored draft is sent as it is, which empties the input, and the next open()
        // restores that empty input.
        screen.findViewById(R.id.jd_dongdong_sdk_bottom_bar_send_btn).performClick();
        leave();

        open();
        assertEquals("", input().getText().toString());
        assertEquals(java.util.Collections.singletonList("About order 9001"), texts());
    }

    /** Text pasted while the tool panel is open, then voice mode and back to text: it can still be sent. */
    @Test
    public void textTypedBeforeVoiceModeCanBeSentAfterIt() throws Exception {
        open();
        // The tool panel is opened before typing, the microphone button switches to voice mode,
        // and the smiley button brings the text bar back; the send button must then be shown for
        // the typed text.
        screen.findViewById(R.id.jd_dongdong_sdk_bottom_bar_tool_btn).performClick();
        input().setText("hello");
        screen.findViewById(R.id.jd_dongdong_sdk_tool_mic_btn).performClick();
        screen.findViewById(R.id.jd_dongdong_sdk_bottom_bar_smily_btn).performClick();
        layout();
        assertTrue(screen.findViewById(R.id.jd_dongdong_sdk_bottom_bar_send_btn).isShown());
    }
}
