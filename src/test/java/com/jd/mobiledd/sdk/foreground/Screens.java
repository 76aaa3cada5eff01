package com.jd.mobiledd.sdk.foreground;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.ProgramRun;
import com.jd.mobiledd.sdk.R;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** What the screen tests do as a person would: open the chat through the skill list, read texts. */
public final class Screens {
    private Screens() {
    }

    /** startAsk opens the skill list; tapping the group at position opens its chat (MainFragment). */
    public static ActivityController<? extends Activity> chooseGroup(ProgramRun run, int position) throws Exception {
        Activity skills = openSkills(run).get();
        ListView list = skills.findViewById(R.id.skill_list);
        run.pump(() -> list.getCount() > position, 10);
        shadowOf(list).performItemClick(position);
        return run.startedActivity();
    }

    /** startAsk: the skill list, or the chat of a group chosen before. */
    public static ActivityController<? extends Activity> openSkills(ProgramRun run) throws Exception {
        // startAsk drops a launch within a second of the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        JdImSdkWrapper.startAsk(run.app, "u1", 0);
        return run.startedActivity();
    }

    /** A finger pulls the list down from its top (refresh) or up from its end (load more), first
     * scrolling it to that end (the list's first and last rows are the loading views). */
    public static void pull(PullToRefreshListView list, boolean fromEnd) {
        ListView rows = list.getRefreshableView();
        for (int i = 0; i < 5 && (fromEnd ? rows.getLastVisiblePosition() < rows.getCount() - 2
                : rows.getFirstVisiblePosition() > 1); i++) {
            drag(list, fromEnd);
        }
        drag(list, fromEnd);
    }

    private static void drag(View list, boolean up) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = up ? list.getHeight() - 10 : 10;
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            y += up ? -40 : 40;
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 300, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts shown in the activity's window, joined by '|'. */
    public static String texts(Activity a) {
        View root = a.getWindow().getDecorView();
        android.util.DisplayMetrics m = root.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, m.widthPixels, m.heightPixels);
        return texts(root);
    }

    public static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView && v.isShown()) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** The text of the latest toast; ToastUtil's toasts carry it in their own view. */
    public static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        View own = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.register_oversea_toast_txt);
        return own != null ? ((TextView) own).getText().toString() : String.valueOf(ShadowToast.getTextOfLatestToast());
    }
}
