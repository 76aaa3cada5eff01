/*
 * Drives the After-sale skill group through its second screen: the list of the customer's orders
 * when secondOp is 1, and the paged list of bought products when secondOp is 3. Each test logs u1
 * in, changes group 2 or u1's orders in the store before the skill list is opened, then waits with
 * run.pump for the screen to settle and reads the window's texts. Picking a row must lead into the
 * chat with that order or product shown as a card. A failing HTTP side must instead leave a reload
 * view and no loading dialog.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jd.mobiledd.sdk.ProgramRun;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.SdkPrefs;
import com.jd.mobiledd.sdk.foreground.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.Store;

/** Skill groups that open on the customer's orders (secondOp 1) or bought products (secondOp 3). */
@RunWith(RobolectricTestRunner.class)
public class OrderAndBoughtListTest {
    private ProgramRun run;

    @Before
    public void start() throws Exception {
        run = new ProgramRun();
        // Every test needs u1 logged in, because the orders and bought products the screens ask
        // for are u1's.
        run.login("u1");
    }

    @After
    public void stop() {
        run.stop();
    }

    /** The After-sale group, set to open on the given second screen, is chosen. */
    private Activity afterSale(int secondOp) throws Exception {
        // The property must be on the group before the skill list is fetched, so chooseGroup,
        // which taps position 1, opens the group already carrying it.
        run.standIns.store.group(2).addProperty("secondOp", secondOp);
        return Screens.chooseGroup(run, 1).get();
    }

    /**
     * Clicks the first row whose item's string form contains the text, so a field written as
     * "orderid=9001" picks one row. Idling the main looper lets the click's handlers run before
     * the test reads the screen, and no match fails the test.
     */
    private static void tap(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            if (String.valueOf(list.getItemAtPosition(i)).contains(text)) {
                shadowOf(list).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    @Test
    public void chosenOrderOpensTheChatWithItsCard() throws Exception {
        Activity main = afterSale(1);
        ListView list = main.findViewById(R.id.order_list);
        // u1 has two orders, 9001 and 9002, so the list is ready once it holds two rows.
        assertTrue(run.pump(() -> list.getCount() == 2, 10));
        // texts joins each shown TextView with '|': the title, then id, price and time of each
        // order in list order.
        assertEquals("选择订单|9001|¥99.00|2024-05-01 10:00:00|9002|¥8.00|2024-05-03 12:30:00|", Screens.texts(main));

        tap(list, "orderid=9001");
        // The chat is open once the group's closed-hours message is shown.
        assertTrue(run.pump(() -> Screens.texts(main).contains("|After-sale is closed now, leave a message|"), 10));
        assertTrue(Screens.texts(main).contains("|9001|¥99.00|2024-05-01 10:00:00|"));
        // Picking the order also saves its id in the SDK's preferences.
        assertEquals("9001", SdkPrefs.getOrderId(main));
    }

    @Test
    public void withoutOrdersTheChatOpensAtOnce() throws Exception {
        // Emptying the array in place empties the same orders the server answers from.
        JsonArray orders = run.standIns.store.data.getAsJsonArray("orders");
        while (orders.size() > 0) orders.remove(0);
        Activity main = afterSale(1);
        assertTrue(run.pump(() -> Screens.texts(main).contains("|After-sale is closed now, leave a message|"), 10));
        // With no orders the order list, and its title, is skipped.
        assertFalse(Screens.texts(main).contains("选择订单"));
    }

    @Test
    public void aFailedOrderListDropsTheLoadingDialogAndOffersReload() throws Exception {
        // afterSale is not used here because HTTP must start failing after the skill list loads
        // but before the group is tapped.
        run.standIns.store.group(2).addProperty("secondOp", 1);
        Activity skills = Screens.openSkills(run).get();
        ListView groups = skills.findViewById(R.id.skill_list);
        // More than one row so that position 1 exists.
        assertTrue(run.pump(() -> groups.getCount() > 1, 10));
        run.standIns.http.failing = true;
        shadowOf(groups).performItemClick(1);
        // The tap started the chat; the cast reaches its loadingDialog.
        MainFragment main = (MainFragment) run.startedActivity().get();
        assertTrue(run.pump(() -> main.findViewById(R.id.reload_layout).isShown(), 10));
        assertFalse(main.loadingDialog.isShowing());
    }

    @Test
    public void boughtProductsLoadPageByPageAndTheChosenOneIsSent() throws Exception {
        // A third order of u1 with ten more products: 12 bought products, pages of 10.
        JsonObject order = run.standIns.store.data.getAsJsonArray("orders").get(0).getAsJsonObject().deepCopy();
        // Ten products copied from the first order's first product, with ids 2001 to 2010. With
        // Kettle and Notebook that makes 12: page one holds Kettle, Notebook and Part 2001 to Part
        // 2008, page two holds Part 2009 and Part 2010.
        JsonArray products = new JsonArray();
        for (int id = 2001; id <= 2010; id++) {
            JsonObject p = order.getAsJsonArray("mProducts").get(0).getAsJsonObject().deepCopy();
            p.addProperty("id", id);
            p.addProperty("name", "Part " + id);
            products.add(p);
        }
        order.addProperty("orderid", "9003");
        order.add("mProducts", products);
        run.standIns.store.data.getAsJsonArray("orders").add(order);

        Activity main = afterSale(3);
        PullToRefreshListView view = main.findViewById(R.id.recent_buy_list);
        ListView list = view.getRefreshableView();
        assertTrue(run.pump(() -> rows(list) == 10, 10));
        assertTrue(Screens.texts(main).startsWith("选择最近购买商品|Kettle|¥99.00|Notebook|¥8.00|Part 2001|"));
        // Loading more appends page two: 10 + 2 = 12 rows.
        Screens.pull(view, true);
        assertTrue(run.pump(() -> rows(list) == 12, 10));
        Screens.pull(view, true);   // the third page is empty: the list stays, loading more ends
        // PULL_FROM_START means pulling from the end is turned off.
        assertTrue(run.pump(() -> view.getMode() == PullToRefreshBase.Mode.PULL_FROM_START, 10));
        assertEquals(12, rows(list));
        // Pulling from the top reloads the first page only, and BOTH turns loading more on again.
        Screens.pull(view, false);
        assertTrue(run.pump(() -> rows(list) == 10 && view.getMode() == PullToRefreshBase.Mode.BOTH, 10));

        tap(list, "name=Notebook");
        assertTrue(run.pump(() -> Screens.texts(main).startsWith("京东客服|") && Screens.texts(main).contains("|Notebook|¥8.00|"), 10));
        // The send button of the product card sends the product's link as a message; the last
        // message u1 has sent must be that link.
        main.findViewById(R.id.jd_dongdong_sdk_product_rl).findViewById(R.id.jd_dongdong_sdk_product_send_url_btn).performClick();
        assertTrue(run.pump(() -> {
            List<Store.Msg> sent = run.standIns.store.messages("u1");
            return !sent.isEmpty() && "http://item.shop.example/1003.html".equals(sent.get(sent.size() - 1).text);
        }, 10));
    }

    /**
     * The pull-to-refresh views count as header and footer, so they are left out.
     */
    private static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
