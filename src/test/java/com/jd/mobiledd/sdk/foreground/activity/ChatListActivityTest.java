/*
 * Exercises the conversation list screen, ChatListActivity, with the chat and HTTP servers that
 * ProgramRun starts. It checks which rows appear, when the server's list is fetched, stored and
 * asked again, and how opening and deleting a row behave. Each test arranges messages, sellers or
 * server failures before or after the login, then opens the screen through open(), which builds
 * the activity for pin u1 and waits briefly for its adapter. rows() renders each conversation row
 * through the adapter and reads its name, last message and unread badge. Request counts come from
 * the program's daily HTTP protocol file, and stored conversations from the user's ChatDbHelper.
 */
package com.jd.mobiledd.sdk.foreground.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jd.mobiledd.sdk.ProgramRun;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.config.ApiConfig;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.Fragment.MainFragment;
import com.jd.mobiledd.sdk.message.iep.receive.IepChatList;
import com.jd.mobiledd.sdk.monitor.ProtocolFiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import standin.HttpStandIn;
import standin.StandIns;

/** The conversation list screen against the stand-ins: rows, refresh on answers, open, delete. */
@RunWith(RobolectricTestRunner.class)
public class ChatListActivityTest {
    private ProgramRun run;
    /**
     * Set by each open(), so rows() and rowPosition() read the screen opened last.
     */
    private ListView list;

    @Before
    public void start() throws Exception {
        // The login is left to each test, since some need messages, a seller or a stopped HTTP
        // side before it.
        run = new ProgramRun();
    }

    @After
    public void stop() {
        run.stop();
    }

    @Test
    public void showsConversationsRefreshesOnAnswersOpensAndDeletes() throws Exception {
        // Written before u1 logs in; the pump then waits until the store holds a conversation.
        run.standIns.chat.waiterSays("u1", "hello from the desk");
        run.login("u1");
        run.pump(() -> !store().getConversationList("u1").isEmpty(), 10);
        open();
        // Rows read "name|last message|unread"; the service desk's row is named jdserver.com and
        // shows one unread message.
        assertTrue(rows().contains("jdserver.com|hello from the desk|1"));

        // A seller answers while the list is shown: its row appears with the answer (named by its
        // pin, or by its nickname and the server's count when the list fetch answers after it).
        talkToSeller("u1");
        run.standIns.chat.waiterSays("u1", "Shop A says hi");
        // Fifteen seconds, as the row may come from the answer itself or from a list fetch that
        // follows it.
        assertTrue(run.pump(() -> rows().stream().anyMatch(r -> r.contains("|Shop A says hi|")), 15));

        // Tapping the seller's row opens its chat.
        list.performItemClick(null, rowPosition("shop_a"), 0);
        // The click starts the chat through the application, so its intent is taken from the
        // application's queue of started activities.
        Intent chat = shadowOf(run.app).getNextStartedActivity();
        assertEquals(MainFragment.class.getName(), chat.getComponent().getClassName());
        assertEquals("shop_a", chat.getStringExtra("mPopWaiterPin"));
        assertTrue(chat.getBooleanExtra("waiterIsPop", false));

        // A long press and the confirm button delete the seller's conversation.
        list.getOnItemLongClickListener().onItemLongClick(list, null, rowPosition("shop_a"), 0);
        // The latest dialog is the confirmation the long press just showed.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_confirm_btn).performClick();
        assertFalse(confirm.isShowing());
        // Confirming removes the row from the adapter, so no position holds shop_a, and the
        // conversation from the store.
        assertEquals(-1, rowPosition("shop_a"));
        assertNull(store().getConversationItem("u1", "shop_a"));
    }

    @Test
    public void afterLoginTheServersConversationListIsStoredAndShown() throws Exception {
        // The seller is reached and writes before the login, so only the server's list fetched
        // after the login can bring the nickname; the pump waits for it in the store.
        talkToSeller("u1");
        run.standIns.chat.waiterSays("u1", "written while you were away");
        run.login("u1");
        run.pump(() -> store().getConversationItem("u1", "shop_a") != null
                && "Shop A".equals(((IepChatList.Body) store().getConversationItem("u1", "shop_a")).nickname), 10);
        open();
        assertTrue(rows().contains("Shop A|written while you were away|1"));
    }

    @Test
    public void withTheServiceDownAtLoginTheScreenFetchesStoresAndShowsTheServersList() throws Exception {
        talkToSeller("u1");
        run.standIns.chat.waiterSays("u1", "written while you were away");
        // With HTTP stopped, the list fetch that follows the login fails and stores nothing.
        run.standIns.http.stop();
        run.login("u1");
        run.pump(() -> false, 1); // the list fetch that follows the login fails
        assertTrue(store().getConversationList("u1").isEmpty());

        // A new HTTP server on port 80 answers from the same store; finally stops it even when an
        // assertion fails.
        HttpStandIn back = new HttpStandIn(run.standIns.store, 80).start();
        try {
            ChatListActivity screen = open();
            assertTrue(run.pump(() -> rows().contains("Shop A|written while you were away|1"), 5));
            assertEquals("Shop A", store().getConversationNickname("u1", "shop_a"));
            // The title bar spinner is hidden once the screen's fetch has ended.
            assertEquals(View.GONE, screen.mTitleBarLoading.getVisibility());
        } finally {
            back.stop();
        }
    }

    @Test
    public void aRefusedListIsRetriedThreeTimesAndAFailedFetchStopsTheSpinner() throws Exception {
        // Before the login (the API URL follows the chat host only once connected) the server
        // refuses the list: no session.
        ApiConfig.baseUrl = "http://" + StandIns.HOST;
        ChatListActivity refused = open();
        run.pump(() -> false, 6);
        // Four requests: the first and three retries, all in the six seconds waited.
        assertEquals(4, listRequests());
        assertEquals(View.GONE, refused.mTitleBarLoading.getVisibility());

        // The HTTP side answers with an error (HTTP 500).
        run.login("u1");
        run.standIns.http.failing = true;
        ChatListActivity failed = open();
        // Two seconds for the failing fetch to end.
        run.pump(() -> false, 2);
        assertEquals(View.GONE, failed.mTitleBarLoading.getVisibility());
    }

    @Test
    public void aSellerWhoWroteWithNothingOpenAndWhomTheServersListDoesNotNameGetsARow() throws Exception {
        // The server's list leaves shop_a out.
        run.standIns.http.unlisted.add("shop_a");
        talkToSeller("u1");
        run.login("u1");
        run.standIns.chat.waiterSays("u1", "Shop A writes while nothing is open");
        run.pump(() -> store().getChatMsgCountWithUser("u1", "shop_a") > 0, 10);
        // The message is stored, yet no conversation item exists, since nothing was open and the
        // list does not name the seller.
        assertNull(store().getConversationItem("u1", "shop_a"));
        open();
        // Opening the screen is what creates the seller's conversation.
        assertTrue(run.pump(() -> store().getConversationItem("u1", "shop_a") != null, 5));
    }

    @Test
    public void theServiceDeskRowCannotBeDeleted() throws Exception {
        run.standIns.chat.waiterSays("u1", "hello");
        run.login("u1");
        run.pump(() -> !store().getConversationList("u1").isEmpty(), 10);
        open();
        Dialog before = ShadowDialog.getLatestDialog();
        list.getOnItemLongClickListener().onItemLongClick(list, null, rowPosition("jdserver.com"), 0);
        // The same latest dialog means the long press on the desk row showed none.
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertTrue(rowPosition("jdserver.com") > 0);
    }

    @Test
    public void withNoConversationOnlyTheServiceDeskRowShowsAndTheEmptyListIsNotAskedAgain() throws Exception {
        run.login("u1");
        // No conversation yet: only the service desk's row, without a message.
        open();
        // One row: the desk, with no message and no unread count.
        assertEquals(List.of("jdserver.com||0"), rows());
        // The server's empty list was asked once after the login and once by the screen.
        run.pump(() -> false, 3);
        // Two fetches: one after the login and one when the screen opened; three more seconds show
        // no further request.
        assertEquals(2, listRequests());
    }

    private ChatListActivity open() throws Exception {
        // The pin extra names the user whose conversations are listed; setup runs the activity
        // through create, start and resume.
        ChatListActivity screen = Robolectric.buildActivity(ChatListActivity.class,
                new Intent(run.app, ChatListActivity.class).putExtra("pin", "u1")).setup().get();
        list = ((PullToRefreshListView) screen.findViewById(R.id.chat_list)).getRefreshableView();
        // Waits up to three seconds without asserting, so each test checks rows itself.
        run.pump(() -> screen.chatListAdapter.getCount() > 0, 3);
        return screen;
    }

    /** The conversation list requests (m_contact) answered so far, as the program records its HTTP calls. */
    private long listRequests() {
        // Counts the lines of today's protocol file that name the list request, the quoted
        // "m_contact".
        return ProtocolFiles.readLines(run.app, ProtocolFiles.httpProtocolFileForToday()).stream()
                .filter(l -> l.contains("\"m_contact\"")).count();
    }

    /** "name|last message|unread" of each conversation row, as the rows show them. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Goes through the adapter, not the shown children, so rows off screen count too; only
        // IepChatList.Body items are conversations, and getView with no old view builds a fresh
        // row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof IepChatList.Body) {
                View row = list.getAdapter().getView(i, null, list);
                TextView unread = row.findViewById(R.id.jd_dongdong_sdk_chat_list_unread);
                // The unread count reads "0" whenever its badge is not visible.
                rows.add(text(row, R.id.jd_dongdong_sdk_chat_list_name) + "|"
                        + text(row, R.id.jd_dongdong_sdk_chat_list_text) + "|"
                        + (unread.getVisibility() == View.VISIBLE ? unread.getText() : "0"));
            }
        }
        return rows;
    }

    private int rowPosition(String id) {
        // The adapter position of the conversation with that id, or -1 when none has it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof IepChatList.Body && id.equals(((IepChatList.Body) item).id)) {
                return i;
            }
        }
        return -1;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static com.jd.mobiledd.sdk.storage.ChatDbHelper store() {
        // The conversation store of the user the program holds as logged in.
        return ForegroundAppSetting.getInstance().getUserStore();
    }

    /** The customer reaches the seller shop_a, as the chat screen's seller link does. */
    static void talkToSeller(String pin) throws Exception {
        // A GET to the server's m_link_seller API for vendor 1001 and the pin; reading every byte
        // waits for the whole answer, and try closes the stream.
        try (InputStream in = new URL("http://" + StandIns.HOST + "/mobile/api?ptype=m_link_seller&venderId=1001&pin=" + pin).openStream()) {
            in.readAllBytes();
        }
    }
}
