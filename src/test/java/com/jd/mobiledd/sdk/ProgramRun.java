package com.jd.mobiledd.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.config.Config;
import com.jd.mobiledd.sdk.core.NetCoreManager;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.http.protocol.TTracker;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.storage.ChatDbHelper;
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.mobiledd.sdk.utils.SmileyParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandIns;
import standin.Store;

/**
 * The host's and Android's part of a run: starts the stand-in servers (chat on a free port, HTTP on
 * port 80 of the loopback address StandIns.HOST, since the client derives the API URL from the chat host), points the
 * client's settings at them, hands started services their intents and runs the main looper.
 */
public final class ProgramRun {
    public final Application app = RuntimeEnvironment.getApplication();
    public final StandIns standIns;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    public ProgramRun() throws Exception {
        resetProgramStatics();
        standIns = new StandIns(Store.load(null), 0, 80);
        // "time" tells the service that the chat host in "host" is fresh, so it asks no route server.
        app.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE).edit()
                .putString("host", StandIns.HOST).putInt("port", standIns.chat.port())
                .putString("time", DateUtils.currentServerTime()).commit();
        Config.chatHost = StandIns.HOST;
        TTracker.locateUrl = "http://" + StandIns.HOST + "/locate?";
        JdImSdkWrapper.init(app);
    }

    /** launcer(pin), then runs until the auth reply gave an aid. */
    public void login(String pin) throws Exception {
        JdImSdkWrapper.launcer(pin);
        pump(() -> !TextUtils.isEmpty(ForegroundAppSetting.getInstance().userAid), 20);
    }

    /** Runs started services and the main looper in 100 ms steps until done or the time is up. */
    public boolean pump(BooleanSupplier done, int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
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
        return done.getAsBoolean();
    }

    /** The packets the program broadcast on an action ("jd.im.sdk.packet.receive_aura" / "send_aura"), oldest first. */
    public List<BaseMessage> packets(String action) {
        List<BaseMessage> l = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) l.add((BaseMessage) i.getSerializableExtra("jd_im_sdk_packet_key"));
        }
        return l;
    }

    /** Builds and shows the activity that the program last asked to start. */
    public ActivityController<? extends Activity> startedActivity() throws Exception {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }

    public void stop() {
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        standIns.stop();
    }

    /** The program keeps its state in statics, which outlive Robolectric's per-test application. */
    private static void resetProgramStatics() throws Exception {
        if (field(ChatDbHelper.class, "instance").get(null) != null) {
            ((ChatDbHelper) field(ChatDbHelper.class, "instance").get(null)).release();
        }
        field(JdImSdkWrapper.class, "context").set(null, null);
        field(JdImSdkWrapper.class, "pin").set(null, null);
        JdImSdkWrapper.lastAskTime = 0;
        field(ForegroundAppSetting.class, "instance").set(null, null);
        ForegroundAppSetting.appContext = null;
        NetCoreManager.sessionId = -99L;
        field(SmileyParser.class, "instance").set(null, null);
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
