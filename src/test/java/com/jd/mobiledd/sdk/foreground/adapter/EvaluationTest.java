package com.jd.mobiledd.sdk.foreground.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jd.mobiledd.sdk.ProgramRun;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.foreground.Screens;
import com.jd.mobiledd.sdk.foreground.Fragment.ChatEditTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Invites;

/** Rating the service: the invite card in the chat, and the rating list of the chat's tool panel. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationTest {
    private ProgramRun run;

    @Before
    public void start() throws Exception {
        run = new ProgramRun();
    }

    @After
    public void stop() {
        run.stop();
    }

    @Test
    public void inviteCardSendsTheStarsAndShowsTheResult() throws Exception {
        // The invite is put in the store before login, so it is already waiting when the group's
        // chat opens.
        Invites.evaluation(run.standIns.store, "u1", "Please rate our service");
        run.login("u1");
        Activity chat = Screens.chooseGroup(run, 0).get();
        // pump polls the condition up to its limit of 10 and returns false if the invite card
        // never shows, which fails the test instead of hanging it.
        assertTrue(run.pump(() -> Screens.texts(chat).contains("[邀评]Please rate our service|"), 10));
        // Choosing the fourth heart makes the card show the 满意 label and its 提交 button before
        // anything is sent.
        chat.findViewById(R.id.eva_checkbox_four).performClick();
        assertTrue(Screens.texts(chat).contains("|满意|提交|"));
        chat.findViewById(R.id.eva_button).performClick();

        assertTrue(run.pump(() -> Screens.texts(chat).contains("|您已评价成功|"), 10));
        JsonObject sent = run.standIns.store.evaluations.get(0);
        assertEquals("满意", sent.get("evaluation").getAsString());
        // The test expects four hearts to arrive as the text "75" in the score field, next to the
        // label 满意.
        assertEquals("75", sent.get("score").getAsString());
        // Opened again, the card keeps the result and offers no second rating.
        String again = Screens.texts(Screens.openSkills(run).get());
        // The whole screen text is the assertion message, so a failure prints what was shown; the
        // card must keep 满意 and must offer no 提交 button.
        assertTrue(again, again.contains("|您已评价成功|满意|") && !again.contains("提交"));
    }

    @Test
    public void inTheEditListARowReusedForALowerRatingShowsOnlyItsHearts() throws Exception {
        Invites.evaluation(run.standIns.store, "u1", "Rate chat one");
        Invites.evaluation(run.standIns.store, "u1", "Rate chat two");
        run.login("u1");
        Activity chat = Screens.chooseGroup(run, 0).get();
        // The waiter's message gives the chat a text row that can be long-clicked to reach the
        // edit screen.
        run.standIns.chat.waiterSays("u1", "Hi there");
        assertTrue(run.pump(() -> Screens.texts(chat).contains("|Hi there|"), 10));
        // Only the first card is rated, and nothing is submitted, so the edit list holds one card
        // showing 满意 and one still showing all five hearts.
        chat.findViewById(R.id.eva_checkbox_four).performClick();
        ChatEditTest.find(chat.getWindow().getDecorView(), "Hi there").performLongClick();
        // Menu item 2 of the long-click dialog is the one that starts the edit activity; the index
        // follows the menu's order.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.jd_dongdong_sdk_lv_text_function)).performItemClick(2);
        Activity edit = run.startedActivity().get();

        ListView list = ((PullToRefreshListView) edit.findViewById(R.id.message_list)).getRefreshableView();
        Adapter rows = list.getAdapter();
        // Not yet rated shows the full five hearts; the card rated four reuses its row.
        View full = null;
        int rated = -1;
        // Each getView call with a null convertView builds a fresh row; rows with a visible
        // evaluate_lin are the two invite cards, told apart by whether eva_detail reads 满意.
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            View card = row.findViewById(R.id.evaluate_lin);
            if (card != null && card.getVisibility() == View.VISIBLE) {
                if ("满意".contentEquals(((TextView) row.findViewById(R.id.eva_detail)).getText())) {
                    rated = i;
                } else {
                    full = row;
                }
            }
        }
        // Passing the unrated card's row as convertView does what a ListView does when it recycles
        // a row that has scrolled out of view.
        View reused = rows.getView(rated, full, list);
        // Identity, not equality: the adapter must fill the given row rather than inflate a new
        // one.
        assertTrue(reused == full);
        ImageView four = reused.findViewById(R.id.eva_checkbox_four), five = reused.findViewById(R.id.eva_checkbox_five);
        // Four hearts stay red and the fifth must turn gray, so the reuse must clear the fifth
        // heart left over from the full row.
        assertEquals(R.drawable.jd_dongdong_sdk_eva_heart_red, shadowOf(four.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.jd_dongdong_sdk_eva_heart_gray, shadowOf(five.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void toolPanelRatingSendsTheChosenComment() throws Exception {
        run.login("u1");
        Activity chat = Screens.chooseGroup(run, 0).get();
        chat.findViewById(R.id.jd_dongdong_sdk_tool_comment_btn).performClick();
        // The rating list is a dialog, so it is taken from ShadowDialog rather than from the
        // activity's views.
        Dialog rating = ShadowDialog.getLatestDialog();
        // Item 3 of the comment list is expected to be sent as 不满意 with score "2".
        shadowOf((ListView) rating.findViewById(R.id.jd_dongdong_sdk_comment_lv)).performItemClick(3);
        rating.findViewById(R.id.jd_dongdong_sdk_comment_ok_btn).performClick();

        // OK must close the dialog before the thanks text is waited for.
        assertFalse(rating.isShowing());
        assertTrue(run.pump(() -> Screens.texts(chat).contains("感谢您的评价"), 10));
        JsonObject sent = run.standIns.store.evaluations.get(0);
        assertEquals("不满意", sent.get("evaluation").getAsString());
        assertEquals("2", sent.get("score").getAsString());

        // opened again, the first comment is marked, and it is what goes
        chat.findViewById(R.id.jd_dongdong_sdk_tool_comment_btn).performClick();
        // The same dialog object is read again, so the test expects the tool button to show that
        // instance again rather than a new one.
        ListView items = rating.findViewById(R.id.jd_dongdong_sdk_comment_lv);
        // Row 0 is built fresh; its pressed drawable shows the selection is back on the first item
        // after the earlier submit.
        ImageView mark = (ImageView) items.getAdapter().getView(0, null, items)
                .findViewById(R.id.jd_dongdong_sdk_comment_iv);
        assertEquals(R.drawable.jd_dongdong_sdk_comment_btn_pressed, shadowOf(mark.getDrawable()).getCreatedFromResId());
        // OK is pressed without choosing, so whatever is marked is what gets sent.
        rating.findViewById(R.id.jd_dongdong_sdk_comment_ok_btn).performClick();
        // No text is checked here, so the wait is on the store receiving a second evaluation: item
        // 0 goes as 非常满意 with score "5".
        assertTrue(run.pump(() -> run.standIns.store.evaluations.size() == 2, 10));
        assertEquals("非常满意", run.standIns.store.evaluations.get(1).get("evaluation").getAsString());
        assertEquals("5", run.standIns.store.evaluations.get(1).get("score").getAsString());
    }
}
