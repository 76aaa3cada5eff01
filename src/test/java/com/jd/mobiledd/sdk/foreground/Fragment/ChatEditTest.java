/*
 * Walks the chat's edit mode: a long press on a message opens a menu whose entry at index 2 opens
 * the edit screen, rows are ticked through their checkboxes and deleted after a confirm dialog.
 * Screen texts are compared as the "|"-separated strings Screens.texts returns, as the assertions
 * show. The deletion is checked in the edit screen, in the user store and in the chat opened
 * again.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.ProgramRun;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The chat's edit mode: messages are ticked and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ChatEditTest {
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

    /**
     * Depth-first search for the first shown TextView whose text equals the argument; returns null
     * when there is none.
     */
    public static TextView find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Ticks the box of the row that shows text. */
    static void tick(Activity edit, String text) {
        Screens.texts(edit);
        View v = find(edit.getWindow().getDecorView(), text);
        while (v.findViewById(R.id.checkbox_del) == null) v = (View) v.getParent();
        ((CheckBox) v.findViewById(R.id.checkbox_del)).performClick();
    }

    @Test
    public void tickedMessagesAreDeleted() throws Exception {
        Activity chat = Screens.chooseGroup(run, 0).get();
        for (String line : new String[] {"First line", "Second line", "Third line"}) {
            run.standIns.chat.waiterSays("u1", line);
        }
        // The last of the three lines is waited for before the long press.
        assertTrue(run.pump(() -> Screens.texts(chat).contains("|Third line|"), 10));
        // A long press on a message offers copy, delete and more; more opens the edit mode.
        find(chat.getWindow().getDecorView(), "Second line").performLongClick();
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.jd_dongdong_sdk_lv_text_function);
        // The entry at index 2 must be labelled "更多", and that index is what gets clicked.
        assertEquals("更多", ((java.util.Map<?, ?>) items.getItemAtPosition(2)).get("MSG_NAME"));
        shadowOf(items).performItemClick(2);
        Activity edit = run.startedActivity().get();
        // Matched as a regular expression: the cancel label and title first, then the three lines
        // in order, each between empty fields.
        assertTrue(Screens.texts(edit).matches("取消\\|在线客服\\|.*\\|First line\\|\\|Second line\\|\\|Third line\\|"));

        tick(edit, "First line");
        tick(edit, "Second line");
        // Deleting asks first; the ticked rows are removed only by the dialog's confirm button.
        edit.findViewById(R.id.delete_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认删除选中的聊天记录？|取消|确定|", Screens.texts(confirm.getWindow().getDecorView()));
        confirm.findViewById(R.id.dialog_confirm).performClick();
        assertFalse(Screens.texts(edit).contains("First line") || Screens.texts(edit).contains("Second line"));
        assertTrue(Screens.texts(edit).endsWith("|Third line|"));
        // Gone from the store too: the chat opened again shows only the line that was kept.
        assertEquals(1, ForegroundAppSetting.getInstance().getUserStore().getChatMsgCountWithUser("u1", "jdserver.com"));
        // The back label must finish the edit screen before the chat is opened again through
        // Screens.openSkills.
        edit.findViewById(R.id.back_label).performClick();
        assertTrue(edit.isFinishing());
        String again = Screens.texts(Screens.openSkills(run).get());
        assertTrue(again, again.contains("|Third line|") && !again.contains("First line") && !again.contains("Second line"));
    }
}
