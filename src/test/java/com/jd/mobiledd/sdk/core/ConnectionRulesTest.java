/*
 * Checks the transport under the chat session: heartbeats, packets handed over before login, the
 * send timeout that marks an unwritten text failed, reconnection after the server goes away, and
 * where chat hosts come from once the stored route has expired. Some tests shorten
 * Config.heartbeatInterval and Config.timeoutDelay, which are static and shared by every test in
 * the process, so the fields copy them when the instance is made and stop() writes them back. Some
 * tests start a second ChatServer to be the server that comes back, or a proxy; stop() closes
 * whichever was created.
 */
package com.jd.mobiledd.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonArray;
import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.JdUncaughtExceptionHandlerTest;
import com.jd.mobiledd.sdk.ProgramRun;
import com.jd.mobiledd.sdk.config.Config;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.http.protocol.EntityServerInfo;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.VerForDBorUi;
import com.jd.mobiledd.sdk.message.receive.TcpDownHeartbeat;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.ChatServer;
import standin.StandIns;
import standin.Store;

/**
 * What the chat session rests on: heartbeat, the cache of unsent packets, the send timeout,
 * reconnection, the chat hosts from the tracker.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionRulesTest {
    /**
     * Read when JUnit creates the test instance, before the test body changes the static settings.
     */
    private final int heartbeatInterval = Config.heartbeatInterval;
    private final int timeoutDelay = Config.timeoutDelay;
    private ProgramRun run;
    private ChatServer restarted;
    private AutoCloseable proxy;

    @Before
    public void start() throws Exception {
        run = new ProgramRun();
    }

    @After
    public void stop() throws Exception {
        Config.heartbeatInterval = heartbeatInterval;
        Config.timeoutDelay = timeoutDelay;
        run.stop();
        if (restarted != null) restarted.stop();
        if (proxy != null) proxy.close();
    }

    @Test
    public void theHeartbeatIsAnsweredAndKeepsTheSession() throws Exception {
        // Shortened so that a heartbeat reply is seen within the pump limit below.
        Config.heartbeatInterval = 1;
        run.login("u1");
        String aid = ForegroundAppSetting.getInstance().userAid;

        assertTrue(run.pump(() -> run.packets("jd.im.sdk.packet.receive_aura").stream()
                .anyMatch(p -> p instanceof TcpDownHeartbeat), 5));
        // Waiting on and still finding the same aid shows the session was kept; a new login would
        // give a new aid, as the reconnection test shows.
        run.pump(() -> false, 1);
        assertTrue(run.standIns.chat.isOnline("u1"));
        assertEquals(aid, ForegroundAppSetting.getInstance().userAid);
    }

    @Test
    public void aTextSentBeforeTheLoginIsSentAfterIt() throws Exception {
        // launcer starts the login without waiting for it, so the ask is handed to the chat
        // manager while the connection is still being made and has to be sent once it is logged
        // in.
        JdImSdkWrapper.launcer("u1");
        BaseMessage ask = MessageFactory.createTcpUpAsk("jdserver.com", 0, 1, "Sent while connecting");
        ForegroundAppSetting.getInstance().getChatManager().sendMessage(ask);

        assertTrue(run.pump(() -> stored(run.standIns.store, ask.msg_id), 10));
    }

    @Test
    public void aTextNotWrittenInTimeIsMarkedFailedAndAWrittenOneIsNot() throws Exception {
        // A timeout of 1000 lets an unwritten text fail within the pump limit below.
        Config.timeoutDelay = 1000;
        run.login("u1");
        TcpUpAsk written = send("Written");
        assertTrue(run.pump(() -> stored(run.standIns.store, written.msg_id), 5));

        // Stopping the server makes the client drop its session, seen as sessionId 0, so the next
        // text has no connection to be written to.
        run.standIns.chat.stop();
        assertTrue(run.pump(() -> NetCoreManager.sessionId == 0, 5));
        TcpUpAsk unsent = send("Not written");

        assertTrue(run.pump(() -> sendState(unsent.msg_id) == VerForDBorUi.SEND_FAILED, 5));
        // The timeout must leave the state of a text that was already written alone.
        assertNotEquals(VerForDBorUi.SEND_FAILED, sendState(written.msg_id));
    }

    @Test
    public void aDroppedConnectionIsMadeAgainAndLoggedIn() throws Exception {
        run.login("u1");
        String aid = ForegroundAppSetting.getInstance().userAid;

        // the chat server comes back on another port, which the chat host setting names
        restarted = new ChatServer(run.standIns.store, 0, StandIns.HOST + ":" + run.standIns.http.port()).start();
        run.app.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE).edit()
                .putInt("port", restarted.port()).commit();
        run.standIns.chat.stop();

        assertTrue(run.pump(() -> restarted.isOnline("u1"), 20));
        // The new login brings a fresh aid, which the store still maps to u1.
        assertTrue(run.pump(() -> !aid.equals(ForegroundAppSetting.getInstance().userAid), 5));
        assertEquals("u1", run.standIns.store.pinOfAid(ForegroundAppSetting.getInstance().userAid));
    }

    @Test
    public void theTrackersHostsAreStoredWithPort6180AndALostConnectionIsMadeAgainThroughThem() throws Exception {
        loginAskingForTheRoute();
        // The hosts the tracker returns are stored each with port 6180 and compared sorted.
        assertTrue(run.pump(() -> trackHosts().equals(List.of(StandIns.HOST + ":6180")), 10));

        // The chat server comes back on the tracker's port, and the chat host setting names no server.
        restarted = new ChatServer(run.standIns.store, 6180, StandIns.HOST + ":" + run.standIns.http.port()).start();
        // A host in the reserved .invalid domain cannot be resolved, which leaves the stored
        // tracker hosts as the only way to reach the server on 6180.
        Config.chatHost = "chat.invalid";
        run.standIns.chat.stop();
        assertTrue(run.pump(() -> restarted.isOnline("u1"), 20));
    }

    @Test
    public void whenTheTrackerFailsTheBackupHostsAreStored() throws Exception {
        // With an empty locateClientTypes array the tracker has nothing for this client, and the
        // stored hosts must then be Config.serverHosts, each with port 6180.
        run.standIns.store.data.add("locateClientTypes", new JsonArray()); // the tracker serves no client
        loginAskingForTheRoute();
        List<String> backup = new ArrayList<>();
        for (String host : Config.serverHosts) backup.add(host + ":6180");
        assertTrue(run.pump(() -> trackHosts().equals(backup), 10));
    }

    /** With no time for the stored chat route, the service asks the route (and then the tracker) again. */
    private void loginAskingForTheRoute() throws Exception {
        // Kept in a field so that stop() closes it after the run.
        proxy = JdUncaughtExceptionHandlerTest.proxyToStandIns(); // the route's host is named in the code
        // Removing the stored "time" leaves the stored chat route with no time, so login asks for
        // the route again.
        run.app.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE).edit().remove("time").commit();
        run.login("u1");
    }

    /** "host:port" of the stored chat hosts, sorted. */
    private static List<String> trackHosts() {
        List<String> hosts = new ArrayList<>();
        for (EntityServerInfo s : ForegroundAppSetting.getInstance().getUserStore().getTrackItems()) hosts.add(s.host + ":" + s.port);
        // A null comparator sorts by natural order, so the comparison does not depend on the order
        // the store returns.
        hosts.sort(null);
        return hosts;
    }

    /** As the chat screen sends a text: stored as being sent, then handed to the chat manager. */
    private static TcpUpAsk send(String text) {
        TcpUpAsk ask = (TcpUpAsk) MessageFactory.createTcpUpAsk("jdserver.com", 0, 1, text);
        // Set to 4 before saving, as the chat screen does, so that the stored row exists for the
        // timeout to change.
        ask.verForDBorUi.msg_send_state = 4;
        ForegroundAppSetting.getInstance().getUserStore().saveChatMsg(ask.from, ask);
        ForegroundAppSetting.getInstance().getChatManager().sendMessage(ask);
        return ask;
    }

    private static int sendState(String msgId) {
        // Reads up to 20 of u1's stored messages with the peer the asks are addressed to; -1 means
        // the msg_id was not among them.
        for (Object m : ForegroundAppSetting.getInstance().getUserStore().getChatMsgLimit("u1", "jdserver.com", 0, 20, false)) {
            if (m instanceof TcpUpAsk && msgId.equals(((TcpUpAsk) m).msg_id)) {
                return ((TcpUpAsk) m).verForDBorUi.msg_send_state;
            }
        }
        return -1;
    }

    private static boolean stored(Store store, String msgId) {
        return store.messages("u1").stream().anyMatch(m -> m.msgId.equals(msgId));
    }
}
