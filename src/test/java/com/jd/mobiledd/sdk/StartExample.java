package com.jd.mobiledd.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;


/**
 * Starts the program with the stand-ins: the stand-in chat server (any free port) and HTTP
 * services (port 80 of 127.0.0.1, as the API URL is derived from the chat host), then does the
 * host's part: BaseApplication (created by Robolectric from the manifest), launcer(pin) and
 * startAsk. Prints what the first screen shows and draws it to target/start-example.png.
 * Not a test: run it with mvn -B -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    @Test
    public void start() throws Exception {
        ProgramRun run = new ProgramRun();
        try {
            run.login("u1");
            System.out.println("login: aid=" + ForegroundAppSetting.getInstance().userAid);
            // startAsk drops a launch within a second of the last one (the first counts from 0).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            JdImSdkWrapper.startAsk(run.app, "u1", 0);
            Activity screen = run.startedActivity().get();
            View root = screen.getWindow().getDecorView();
            run.pump(() -> { layout(root); return hasListItems(root); }, 15);
            layout(root);

            System.out.println("first screen: " + screen.getClass().getName());
            printTexts(root, "  ");
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/start-example.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: target/start-example.png");
        } finally {
            run.stop();
        }
    }

    private static void layout(View root) {
        android.util.DisplayMetrics m = root.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, m.widthPixels, m.heightPixels);
    }

    private static boolean hasListItems(View v) {
        if (v instanceof ListView && v.isShown() && ((ListView) v).getCount() > 0) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasListItems(((ViewGroup) v).getChildAt(i))) return true;
            }
        }
        return false;
    }

    private static void printTexts(View v, String indent) {
        if (!v.isShown()) return;
        if (v instanceof TextView && !TextUtils.isEmpty(((TextView) v).getText())) {
            String id = "-";
            try {
                id = v.getResources().getResourceEntryName(v.getId());
            } catch (android.content.res.Resources.NotFoundException e) {
                // a view without a resource id
            }
            System.out.println(indent + "[" + id + "] " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }
}
