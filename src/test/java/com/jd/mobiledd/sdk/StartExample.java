package com.jd.mobiledd.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.config.ApiConfig;
import com.jd.mobiledd.sdk.config.Config;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandIns;
import standin.Store;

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
    private static final String PIN = "u1";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    @Test
    public void start() throws Exception {
        StandIns standIns = new StandIns(Store.load(null), 0, 80);
        try {
            // Settings the client reads: chat host and port, API base URL.
            app.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE).edit()
                    .putString("host", "127.0.0.1").putInt("port", standIns.chat.port()).commit();
            Config.chatHost = Config.apiHost = "127.0.0.1";
            ApiConfig.baseUrl = "http://127.0.0.1";

            JdImSdkWrapper.launcer(PIN);
            pump(() -> !TextUtils.isEmpty(ForegroundAppSetting.getInstance().userAid), 20);
            System.out.println("login: aid=" + ForegroundAppSetting.getInstance().userAid);

            // startAsk drops a launch within a second of the last one (the first counts from 0).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            JdImSdkWrapper.startAsk(app, PIN, 0);
            Intent intent = shadowOf(app).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            View root = screen.getWindow().getDecorView();
            pump(() -> { layout(root); return hasListItems(root); }, 15);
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
            standIns.stop();
        }
    }

    /** Android's part: runs started services and the main looper until done or the time is up. */
    private void pump(BooleanSupplier done, int seconds) throws Exception {
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
                String name = s.getComponent().getClassName();
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService(
                            Class.forName(name).asSubclass(Service.class), s).create());
                }
                services.get(name).withIntent(s).startCommand(0, ++startId);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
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
