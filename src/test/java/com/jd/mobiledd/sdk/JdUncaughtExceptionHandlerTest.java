package com.jd.mobiledd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jd.mobiledd.sdk.foreground.activity.ErrorActivity;
import com.jd.mobiledd.sdk.utils.CrashUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import standin.StandIns;

/**
 * A crash (BaseApplication installs the SDK's handler): the error screen shows the trace, and its
 * OK button uploads the report to the stand-in, or saves it when there is no network and sends it
 * once the network is up.
 */
@RunWith(RobolectricTestRunner.class)
public class JdUncaughtExceptionHandlerTest {
    private ProgramRun run;
    private AutoCloseable proxy;
    private final NoExit exits = new NoExit();

    @Before
    public void start() throws Exception {
        System.setSecurityManager(exits);
        run = new ProgramRun();
        run.login("u1");
        proxy = proxyToStandIns();
    }

    @After
    public void stop() throws Exception {
        System.setSecurityManager(null);
        proxy.close();
        run.stop();
    }

    @Test
    public void aCrashShowsTheErrorScreenWhichUploadsTheReport() throws Exception {
        ErrorActivity screen = crash();
        ((EditText) screen.findViewById(R.id.feedback_edit)).setText("it broke after sending");
        screen.findViewById(R.id.ok_button).performClick();

        run.pump(() -> !run.standIns.store.crashReports.isEmpty() && exits.statuses.size() == 2, 10);
        JsonObject report = run.standIns.store.crashReports.get(0);
        assertTrue(report.get("crashStack").getAsString().contains("IllegalStateException: boom in the chat"));
        assertEquals("it broke after sending", report.get("feedback").getAsString());
        assertEquals(List.of(10, 0), exits.statuses); // the handler ends the process, then the screen
    }

    @Test
    public void withoutNetworkTheReportIsSavedToTheCrashFileAndSentWhenTheNetworkIsUp() throws Exception {
        ErrorActivity screen = crash();
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) run.app.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setDefaultNetworkActive(false);
        // The program fixes the file's path once per process; each test has new storage folders.
        Field f = CrashUtils.class.getDeclaredField("crashFile");
        f.setAccessible(true);
        File crashFile = (File) f.get(null);
        crashFile.getParentFile().mkdirs();
        screen.findViewById(R.id.ok_button).performClick();

        String saved = new String(Files.readAllBytes(crashFile.toPath()), StandardCharsets.UTF_8);
        assertTrue(saved.contains("boom in the chat"));
        assertTrue(saved.contains("\"feedback\":\"-cache-\""));
        assertEquals(List.of(10, 0), exits.statuses);
        run.pump(() -> false, 1);
        assertTrue(run.standIns.store.crashReports.isEmpty());

        // Android hands its sticky connectivity broadcast to the SDK's receiver as it starts and
        // whenever the network comes back
        network.setDefaultNetworkActive(true);
        run.app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(run.pump(() -> !run.standIns.store.crashReports.isEmpty() && !crashFile.exists(), 10));
        assertEquals("-cache-", run.standIns.store.crashReports.get(0).get("feedback").getAsString());
    }

    @Test
    public void theFeedbackBoxTakes200CharactersAndDropsFurtherKeys() throws Exception {
        ErrorActivity screen = crash();
        EditText feedback = screen.findViewById(R.id.feedback_edit);
        // typed one character at a time at the cursor
        StringBuilder typed = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            typed.append((char) ('a' + i % 26));
            feedback.getText().insert(feedback.getSelectionStart(), typed.substring(i));
        }
        TextView hint = screen.findViewById(R.id.char_hint);
        assertEquals(typed.toString(), feedback.getText().toString());
        assertEquals("还可以输入0个字", hint.getText().toString());

        // further keys are dropped, at the end and inside, and the cursor stays put
        for (int at : new int[] {200, 200, 50}) {
            feedback.setSelection(at);
            feedback.getText().insert(at, "Z");
            assertEquals(typed.toString(), feedback.getText().toString());
            assertEquals(at, feedback.getSelectionStart());
            assertEquals("还可以输入0个字", hint.getText().toString());
        }
        // deleting a character frees room again
        feedback.getText().delete(0, 1);
        feedback.getText().insert(0, "Z");
        assertEquals("Z" + typed.substring(1), feedback.getText().toString());
    }

    @Test
    public void theReportListsEachFrameOnce() {
        IllegalStateException e = new IllegalStateException("boom in the chat");
        StackTraceElement[] frames = new StackTraceElement[4];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = new StackTraceElement("app.Screen", "step" + i, "Screen.java", i + 1);
        }
        e.setStackTrace(frames);
        assertTrue(JdUncaughtExceptionHandler.resolve(e).endsWith("boom in the chat-app.Screen.step0(1)\n"
                + "app.Screen.step1(2)\napp.Screen.step2(3)\napp.Screen.step3(4)\n"));
    }

    @Test
    public void aPasteIsCutToTheLimitAndTheTextBeforeItStays() throws Exception {
        ErrorActivity screen = crash();
        EditText feedback = screen.findViewById(R.id.feedback_edit);
        String before = "a".repeat(196);
        feedback.setText(before);
        feedback.setSelection(196);
        // pasted at the cursor; each Chinese character counts 2
        feedback.getText().insert(196, "好好好好好");
        assertEquals(before + "好好", feedback.getText().toString());
        assertEquals("还可以输入0个字", ((TextView) screen.findViewById(R.id.char_hint)).getText().toString());
    }

    /** A worker thread dies; the handler hands the trace to the error screen it starts. */
    private ErrorActivity crash() throws Exception {
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom in the chat");
        });
        worker.start();
        worker.join();
        Intent shown = shadowOf(run.app).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), shown.getComponent().getClassName());
        ErrorActivity screen = Robolectric.buildActivity(ErrorActivity.class, shown).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.error_text)).getText().toString()
                .startsWith("java.lang.IllegalStateException: boom in the chat"));
        return screen;
    }

    /**
     * Points the device's HTTP proxy (android.net.Proxy, which the program's connections read) at
     * the stand-in, so hosts the code names literally reach it; close() removes it.
     */
    public static AutoCloseable proxyToStandIns() {
        System.setProperty("http.proxyHost", StandIns.HOST);
        System.setProperty("http.proxyPort", "80");
        return () -> {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        };
    }

    /** Stands in for the end of the process: records System.exit calls and refuses them. */
    static final class NoExit extends SecurityManager {
        final List<Integer> statuses = new ArrayList<>();

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            statuses.add(status);
            throw new SecurityException("exit " + status);
        }
    }
}
