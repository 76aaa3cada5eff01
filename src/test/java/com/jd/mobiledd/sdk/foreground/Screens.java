package com.jd.mobiledd.sdk.foreground;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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
