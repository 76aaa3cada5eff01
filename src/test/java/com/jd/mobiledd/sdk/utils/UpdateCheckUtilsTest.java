package com.jd.mobiledd.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.jd.mobiledd.sdk.AppPreference;
import com.jd.mobiledd.sdk.JdUncaughtExceptionHandlerTest;
import com.jd.mobiledd.sdk.ProgramRun;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.foreground.activity.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandIns;

/** The update check against the stand-in: a newer version is offered, downloaded and installed. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckUtilsTest {
    private ProgramRun run;
    private AutoCloseable proxy;
    private Activity screen;
    /**
     * A CopyOnWriteArrayList lets the test thread read the list while events are added from any
     * thread.
     */
    private final List<Integer> events = new CopyOnWriteArrayList<>();
    private final UpdateCheckUtils.OnUpgradeCheckListener listener = (event, type) -> events.add(event);

    @Before
    public void start() throws Exception {
        run = new ProgramRun();
        run.login("u1");
        proxy = JdUncaughtExceptionHandlerTest.proxyToStandIns();
        screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @After
    public void stop() throws Exception {
        proxy.close();
        run.stop();
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        // The dialog shown before the check, which may be null, so the pump below waits for a new
        // dialog rather than an older one.
        Dialog before = ShadowDialog.getLatestDialog();
        UpdateCheckUtils.checkUpgrade(screen, listener, "SettingActivity");
        run.pump(() -> ShadowDialog.getLatestDialog() != before, 10);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("Version 9.0.0: faster chat",
                ((TextView) offer.findViewById(R.id.jd_dongdong_sdk_update_msg)).getText().toString());

        offer.findViewById(R.id.jd_dongdong_sdk_update_ok_btn).performClick();
        // Tapping OK starts the download; the test waits until the screen asks to start an
        // activity for result, which carries the installer intent.
        run.pump(() -> shadowOf(screen).peekNextStartedActivityForResult() != null, 10);
        Intent install = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        try (InputStream served = new URL("http://" + StandIns.HOST + "/download/JDIM.apk").openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
        // The size stored for u1 must match the file's length, and the first event must be the
        // notice.
        assertEquals(apk.length(), AppPreference.getApkSize(run.app, "u1"));
        assertEquals(UpdateCheckUtils.OnUpgradeCheckListener.STATE_NOTICE, (int) events.get(0));
    }

    @Test
    public void theCurrentVersionGetsNoOffer() throws Exception {
        shadowOf(run.app.getPackageManager()).getInternalMutablePackageInfo(run.app.getPackageName()).versionName = "9.0.0";
        UpdateCheckUtils.checkUpgrade(screen, listener, "SettingActivity");
        run.pump(() -> events.contains(UpdateCheckUtils.OnUpgradeCheckListener.STATE_NO_UPGRADE), 10);
        // Exactly two events in this order: the notice, then no upgrade.
        assertEquals(List.of(UpdateCheckUtils.OnUpgradeCheckListener.STATE_NOTICE,
                UpdateCheckUtils.OnUpgradeCheckListener.STATE_NO_UPGRADE), events);
    }

    @Test
    public void anUnreachableServerCancelsTheCheck() throws Exception {
        run.standIns.http.stop();
        UpdateCheckUtils.checkUpgrade(screen, listener, "SettingActivity");
        run.pump(() -> !events.isEmpty(), 10);
        assertEquals(List.of(UpdateCheckUtils.OnUpgradeCheckListener.STATE_CANCEL), events);
        // The check's own thread ends with it.
        assertTrue(run.pump(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("BackgroundHandler")), 10));
    }
}
