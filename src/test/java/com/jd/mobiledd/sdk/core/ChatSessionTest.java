/*
 * Drives the chat session end to end through ProgramRun: each test logs a pin in with run.login,
 * then acts through JdImSdkWrapper or the chat manager. It checks both sides: the chat server's
 * store and online list, and the client's ForegroundAppSetting, NetCoreManager.sessionId and
 * broadcast packets. Every wait goes through run.pump with a condition and a limit, so checks poll
 * instead of sleeping a fixed time. A new ProgramRun per test, stopped in @After, keeps one test's
 * logins and server data out of the next.
 */
package com.jd.mobiledd.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.ProgramRun;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.message.receive.TcpDownAuth;
import com.jd.mobiledd.sdk.message.receive.TcpDownChatError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Store;

/** The chat session's jobs, against the stand-in chat server: log in, chat, quit, be kicked out. */
@RunWith(RobolectricTestRunner.class)
public class ChatSessionTest {
    /**
     * Action under which received packets are broadcast; run.packets returns what was sent on it,
     * and after login its first entry must be the auth reply.
     */
    private static final String RECEIVED = "jd.im.sdk.packet.receive_aura";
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
    public void launcerLogsInAndTheAuthReplyIsBroadcast() throws Exception {
        run.login("u1");

        String aid = ForegroundAppSetting.getInstance().userAid;
        // The aid the client holds must be one the server's store maps back to u1, which shows the
        // login really went through the server.
        assertEquals("u1", run.standIns.store.pinOfAid(aid));
        assertTrue(run.standIns.chat.isOnline("u1"));
        BaseMessage auth = run.packets(RECEIVED).get(0);
        assertTrue(auth instanceof TcpDownAuth);
        assertEquals(aid, auth.aid);
    }

    @Test
    public void aTextReachesTheServerAndItsAnswerIsStoredAndBroadcast() throws Exception {
        run.login("u1");
        BaseMessage ask = MessageFactory.createTcpUpAsk("jdserver.com", 0, 1, "Where is my parcel?");
        ForegroundAppSetting.getInstance().getChatManager().sendMessage(ask);
        // The server stores the ask under the client's msg_id, so that id is what ties the sent
        // packet to the stored row.
        assertTrue(run.pump(() -> stored(ask.msg_id) != null, 10));
        assertEquals("Where is my parcel?", stored(ask.msg_id).text);

        // The answer goes the other way: the server pushes it, the user store keeps it as the last
        // down message for u1, and a TcpDownAnswer with the same msg_id must then show up among
        // the broadcast packets.
        run.standIns.chat.waiterSays("u1", "It ships today.");
        assertTrue(run.pump(() -> ForegroundAppSetting.getInstance().getUserStore().getLastChatDownMsg("u1") != null, 10));
        TcpDownAnswer saved = ForegroundAppSetting.getInstance().getUserStore().getLastChatDownMsg("u1");
        assertEquals("It ships today.", saved.body.msgtext.D);
        assertTrue(run.pump(() -> run.packets(RECEIVED).stream().anyMatch(
                p -> p instanceof TcpDownAnswer && saved.msg_id.equals(p.msg_id)), 5));
    }

    @Test
    public void quitTellsTheServerAndDisconnects() throws Exception {
        run.login("u1");
        // asking binds the customer to a waiter; m_offline is what frees the waiter again
        ForegroundAppSetting.getInstance().getChatManager().sendMessage(
                MessageFactory.createTcpUpAsk("jdserver.com", 0, 1, "Hello"));
        assertTrue(run.pump(() -> run.standIns.store.assignedWaiter("u1") != null, 10));

        // After quit(true) the server no longer lists u1, the waiter bound by the ask is freed,
        // and the client's session id reads -99.
        JdImSdkWrapper.quit(true);

        assertTrue(run.pump(() -> !run.standIns.chat.isOnline("u1"), 10));
        assertNull(run.standIns.store.assignedWaiter("u1"));
        assertEquals(-99L, NetCoreManager.sessionId);
    }

    @Test
    public void aKickOutEndsTheSession() throws Exception {
        run.login("u1");

        run.standIns.chat.kick("u1", "logged in elsewhere");

        // quitForKickOut marks the session inactive
        assertTrue(run.pump(() -> ForegroundAppSetting.getInstance().activeIndex == -1, 10));
        // Besides going inactive, the client broadcasts a TcpDownChatError whose body code is 5,
        // and the server no longer lists u1.
        assertTrue(run.packets(RECEIVED).stream().anyMatch(p -> p instanceof TcpDownChatError && ((TcpDownChatError) p).body.code == 5));
        assertFalse(run.standIns.chat.isOnline("u1"));
    }

    @Test
    public void afterEachQuitTheNextPinLogsInAtOnceAndAfterAPause() throws Exception {
        run.login("u1");
        // Each of the three ways out is tried twice, once followed straight away by a new launcer
        // and once after a pump of 1, which gives six logins with pins u2 to u7.
        Runnable[] quits = {() -> JdImSdkWrapper.quit(true), () -> JdImSdkWrapper.quitSleep(true), JdImSdkWrapper::quitForKickOut};
        int n = 1;
        for (Runnable quit : quits) {
            for (int pause = 0; pause <= 1; pause++) {
                quit.run();
                run.pump(() -> false, pause);
                // the host registers the receiver again that the quit unregistered
                JdImSdkWrapper.registReceive();
                String pin = "u" + ++n;
                JdImSdkWrapper.launcer(pin);

                // The pin is passed as the assert message so a failure names which of the six
                // logins did not complete.
                assertTrue(pin, run.pump(() -> pin.equals(run.standIns.store.pinOfAid(ForegroundAppSetting.getInstance().userAid)), 10));
                assertTrue(run.standIns.chat.isOnline(pin));
            }
        }
    }

    /**
     * Finds u1's message with this msg_id in the server's store, or null when it has not arrived
     * yet, which is what the pump conditions poll for.
     */
    private Store.Msg stored(String msgId) {
        for (Store.Msg m : run.standIns.store.messages("u1")) {
            if (m.msgId.equals(msgId)) return m;
        }
        return null;
    }
}
