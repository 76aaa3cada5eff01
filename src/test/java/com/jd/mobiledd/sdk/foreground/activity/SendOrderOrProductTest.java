package com.jd.mobiledd.sdk.foreground.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jd.mobiledd.sdk.ProgramRun;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.foreground.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.HttpStandIn;

/** From the chat's tool panel: my orders and recently viewed products, chosen and sent into the chat. */
@RunWith(RobolectricTestRunner.class)
public class SendOrderOrProductTest {
    private ProgramRun run;
    /**
     * The chat screen the tools are opened from; it also receives their results in returnToChat.
     */
    private ActivityController<? extends Activity> chat;

    @Before
    public void start() throws Exception {
        run = new ProgramRun();
        run.login("u1");
        // Index 0 picks the first skill group; the chat it opens holds the tool buttons every test
        // taps.
        chat = Screens.chooseGroup(run, 0);
    }

    @After
    public void stop() {
        run.stop();
    }

    /** Taps the tool button; returns the screen it opened, once its first load has started. */
    private Activity openTool(int button) throws Exception {
        chat.get().findViewById(button).performClick();
        Activity tool = run.startedActivity().get();
        // Advances the main looper clock by 500 ms so that posted work due by then, including the
        // start of the first load, has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return tool;
    }

    /** The tool screen closes with its result, which reaches the chat. */
    private void returnToChat(Activity tool) {
        // The tool screen must have finished itself once the choice was confirmed.
        assertTrue(tool.isFinishing());
        // An intent aimed at the tool's class, so Robolectric can pair the result with the chat's
        // earlier start and its request code.
        Intent request = new Intent(chat.get(), tool.getClass());
        // Delivers the tool's result code and data to the chat; the chat then sends the item,
        // which the tests check through lastSent.
        shadowOf(chat.get()).receiveResult(request, shadowOf(tool).getResultCode(), shadowOf(tool).getResultIntent());
    }

    private static int rows(ListView list) {
        // Headers and footers count as adapter items too; e.g. a count of 4 with one header and
        // one footer gives 2 real rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Clicks the row holding the item whose toString contains text, and returns the dialog it opened. */
    private static Dialog choose(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            // Matches on the item's toString, so the text must follow that format, e.g.
            // "orderid=9001"; the first matching row wins.
            if (String.valueOf(list.getItemAtPosition(i)).contains(text)) {
                shadowOf(list).performItemClick(i);
                // Idles so the click handler's dialog is showing before getLatestDialog reads it.
                shadowOf(Looper.getMainLooper()).idle();
                return ShadowDialog.getLatestDialog();
            }
        }
        // No match fails the test instead of returning a null dialog.
        throw new AssertionError("no row with " + text);
    }

    private String lastSent() {
        java.util.List<standin.Store.Msg> m = run.standIns.store.messages("u1");
        // An empty string when nothing is stored yet, so the pump conditions can call equals at
        // any time.
        return m.isEmpty() ? "" : m.get(m.size() - 1).text;
    }

    @Test
    public void chosenOrderIsConfirmedAndSent() throws Exception {
        Activity orders = openTool(R.id.jd_dongdong_sdk_tool_myorder_btn);
        ListView list = ((PullToRefreshListView) orders.findViewById(R.id.order_list)).getRefreshableView();
        assertTrue(run.pump(() -> rows(list) == 2, 10));
        // Screen texts are joined with '|': the list's title, then id, amount and time of each
        // order; the whole text is the failure message.
        assertTrue(Screens.texts(orders), Screens.texts(orders).startsWith(
                "我的订单|9001|¥99.00|2024-05-01 10:00:00|9002|¥8.00|2024-05-03 12:30:00|"));

        Dialog confirm = choose(list, "orderid=9001");
        assertEquals("发送订单信息给客服？|9001|¥99.00|2024-05-01 10:00:00|取消|发送|",
                Screens.texts(confirm.getWindow().getDecorView()));
        // The title and the thumbnail keep the dialog box's 16dp margins.
        View box = confirm.findViewById(R.id.order_dialog_root);
        // Window positions of the dialog box, its first child (the title) and the thumbnail.
        int[] at = new int[2], title = new int[2], image = new int[2];
        box.getLocationInWindow(at);
        ((ViewGroup) box).getChildAt(0).getLocationInWindow(title);
        confirm.findViewById(R.id.order_image).getLocationInWindow(image);
        // 16 dp in pixels for this display's density, e.g. 16 at density 1 or 32 at density 2.
        int dp16 = Math.round(16 * box.getResources().getDisplayMetrics().density);
        // The title's left and top offsets and the image's left offset from the box must each
        // equal that value.
        assertEquals(java.util.Arrays.asList(dp16, dp16, dp16), java.util.Arrays.asList(title[0] - at[0], title[1] - at[1], image[0] - at[0]));
        confirm.findViewById(R.id.confirm_button).performClick();
        returnToChat(orders);
        // The order text as it must be sent: id, amount without the currency sign, and order time,
        // on three lines.
        String order = "订单号：9001\n金额：99.00\n下单时间：2024-05-01 10:00:00";
        assertTrue(run.pump(() -> order.equals(lastSent()), 10));
        // Bounded by '|' on both sides, so the whole message must appear as one text in the chat.
        assertTrue(Screens.texts(chat.get()).contains("|" + order + "|"));
    }

    @Test
    public void failedOrderListOffersReload() throws Exception {
        run.standIns.http.stop();
        Activity orders = openTool(R.id.jd_dongdong_sdk_tool_myorder_btn);
        View reload = orders.findViewById(R.id.reload_layout);
        assertTrue(run.pump(() -> reload.isShown(), 10));
        // On failure the list is hidden and the reload layout is shown in its place.
        assertEquals(View.GONE, orders.findViewById(R.id.order_list).getVisibility());

        HttpStandIn again = new HttpStandIn(run.standIns.store, 80).start();
        try {
            orders.findViewById(R.id.reload_button).performClick();
            ListView list = ((PullToRefreshListView) orders.findViewById(R.id.order_list)).getRefreshableView();
            // The reload must fill the list and also hide the reload layout.
            assertTrue(run.pump(() -> rows(list) == 2 && !reload.isShown(), 10));
        } finally {
            // Stopped in finally, so a failed assertion does not leave it running.
            again.stop();
        }
    }

    @Test
    public void browsedProductsLoadPageByPageAndTheChosenOneIsSent() throws Exception {
        // u1 has browsed 12 products: the service's pages hold 10.
        JsonArray products = run.standIns.store.data.getAsJsonArray("products");
        JsonArray recent = run.standIns.store.data.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("recent");
        for (int id = 2001; id <= 2010; id++) {
            // Each new product copies the third stored product with a new id and name and joins
            // u1's recent list: 10 added to the 2 already there make 12, one full page of 10 and 2
            // rows on the next page.
            JsonObject p = products.get(2).getAsJsonObject().deepCopy();
            p.addProperty("id", id);
            p.addProperty("name", "Note " + id);
            products.add(p);
            recent.add(id);
        }
        Activity viewed = openTool(R.id.jd_dongdong_sdk_tool_recentview_btn);
        PullToRefreshListView view = viewed.findViewById(R.id.recent_list);
        ListView list = view.getRefreshableView();
        assertTrue(run.pump(() -> rows(list) == 10, 10));
        // BOTH while another page may follow: a pull from the start reloads, and a pull from the
        // end loads more.
        assertEquals(PullToRefreshBase.Mode.BOTH, view.getMode());

        // Pulling with true brings the next page, the last two products.
        Screens.pull(view, true);
        assertTrue(run.pump(() -> rows(list) == 12, 10));
        Screens.pull(view, true);
        // The third page is empty: a toast reports it, the row count stays 12, and pulling from
        // the end is turned off.
        assertTrue(run.pump(() -> "没有更多数据了".equals(Screens.toast()), 10));
        assertEquals(12, rows(list));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, view.getMode());
        // Pulling with false starts over from the first page, so the list drops back to ten rows.
        Screens.pull(view, false);
        assertTrue(run.pump(() -> rows(list) == 10, 10));

        // Desk lamp is on the first page, which is on screen again after the reload.
        Dialog confirm = choose(list, "name=Desk lamp");
        assertTrue(Screens.texts(confirm.getWindow().getDecorView()).contains("Desk lamp|¥45.50|"));
        confirm.findViewById(R.id.dialogOkButton).performClick();
        returnToChat(viewed);
        // The message stored for u1 is the product's page address, not its name.
        assertTrue(run.pump(() -> "http://item.jd.com/1002.html".equals(lastSent()), 10));
    }

    @Test
    public void turningTheScreenWithTheProductDialogOpenClosesItAndAProductCanBeChosenAgain() throws Exception {
        // Not openTool: the controller itself is needed to recreate the screen.
        chat.get().findViewById(R.id.jd_dongdong_sdk_tool_recentview_btn).performClick();
        ActivityController<? extends Activity> viewed = run.startedActivity();
        ListView list = ((PullToRefreshListView) viewed.get().findViewById(R.id.recent_list)).getRefreshableView();
        assertTrue(run.pump(() -> rows(list) > 0, 10));
        choose(list, "name=Desk lamp");

        // Recreating the screen, as turning it does, must close the dialog that was open.
        viewed.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Views are looked up again because recreate replaces the activity instance.
        ListView again = ((PullToRefreshListView) viewed.get().findViewById(R.id.recent_list)).getRefreshableView();
        assertTrue(run.pump(() -> rows(again) > 0, 10));
        // A choice on the new instance opens a dialog that shows the same product.
        assertTrue(Screens.texts(choose(again, "name=Desk lamp").getWindow().getDecorView()).contains("Desk lamp|¥45.50|"));
    }

    @Test
    public void turningTheScreenWithTheOrderDialogOpenClosesItAndAnOrderCanBeChosenAgain() throws Exception {
        chat.get().findViewById(R.id.jd_dongdong_sdk_tool_myorder_btn).performClick();
        ActivityController<? extends Activity> orders = run.startedActivity();
        ListView list = ((PullToRefreshListView) orders.get().findViewById(R.id.order_list)).getRefreshableView();
        assertTrue(run.pump(() -> rows(list) == 2, 10));
        choose(list, "orderid=9001");

        // Same check as the product test: the open order dialog must be closed by the recreate.
        orders.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ListView again = ((PullToRefreshListView) orders.get().findViewById(R.id.order_list)).getRefreshableView();
        assertTrue(run.pump(() -> rows(again) == 2, 10));
        // A choice on the new instance opens a dialog with order 9001 again.
        assertTrue(Screens.texts(choose(again, "orderid=9001").getWindow().getDecorView()).contains("|9001|¥99.00|"));
    }

    @Test
    public void nothingBrowsedShowsTheEmptyList() throws Exception {
        // Empties u1's recent list before the tool opens.
        JsonArray recent = run.standIns.store.data.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("recent");
        while (recent.size() > 0) recent.remove(0);
        Activity viewed = openTool(R.id.jd_dongdong_sdk_tool_recentview_btn);
        PullToRefreshListView view = viewed.findViewById(R.id.recent_list);
        assertTrue(run.pump(() -> viewed.findViewById(R.id.empty_view).isShown(), 10));
        assertEquals(0, rows(view.getRefreshableView()));
        // An empty result leaves only pulling from the start; no further page is offered.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, view.getMode());
    }
}
