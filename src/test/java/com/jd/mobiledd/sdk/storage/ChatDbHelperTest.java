/*
 * Saves chat messages into the logged-in user's ChatDbHelper as the socket reader would, then
 * reads them back through JdImSdkWrapper's static calls. Those calls give the unread count, the
 * last received message, a conversation's waiter item, and the clearing of conversations and
 * messages. The tests cover which messages count as unread: read ones, sent ones and other users'
 * ones do not. They also cover that the pin matches regardless of case, and that a cleared
 * conversation returns when its peer writes again.
 */
package com.jd.mobiledd.sdk.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.ProgramRun;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.ipc.IpcTransferMessageEntity;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.iep.receive.IepChatList;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A received answer in the user's store, read back through the host's calls on JdImSdkWrapper. */
@RunWith(RobolectricTestRunner.class)
public class ChatDbHelperTest {
    private ProgramRun run;
    private ChatDbHelper store;

    @Before
    public void login() throws Exception {
        run = new ProgramRun();
        run.login("u1");
        // Taken after login, so it is the store of u1.
        store = ForegroundAppSetting.getInstance().getUserStore();
    }

    @After
    public void stop() {
        run.stop();
    }

    /** As the socket reader stores an answer: parsed from its line, unread, saved under its "to". */
    private void receive(String msgId, String from, String text) {
        // msgId, from and text are pasted into the JSON unescaped, so they must not contain quotes
        // or backslashes.
        TcpDownAnswer answer = (TcpDownAnswer) MessageFactory.toSocketMessage("{\"msg_id\":\"" + msgId + "\",\"from\":\""
                + from + "\",\"to\":\"u1\",\"type\":\"m_answer_seller\",\"timestamp\":\"2024-05-06 07:08:09\","
                + "\"data\":{\"kind\":1,\"duration\":0,\"groupId\":3,\"channel\":0,\"msgtext\":{\"D\":\"" + text + "\"}}}");
        // These two states mark the message as received and not yet read, which is what the unread
        // count below counts.
        answer.verForDBorUi.msg_send_state = 1;
        answer.verForDBorUi.msg_state = 0;
        // Saved under answer.to, so every answer from receive belongs to u1.
        store.saveChatMsg(answer.to, answer);
    }

    private static IepChatList.Body conversation(String id, String nickname) {
        IepChatList.Body body = new IepChatList.Body();
        body.id = id;
        body.nickname = nickname;
        // The avatar is derived from the id, so shop_a gets a/shop_a.png, which getLastMsg must
        // return as the head icon.
        body.avatar = "a/" + id + ".png";
        return body;
    }

    @Test
    public void savedAnswerIsCountedShownAndCleared() {
        store.saveOrUpdateConversationWaiter("u1", conversation("shop_a", "Shop A"));
        receive("m1", "shop_a", "first");
        receive("m2", "shop_a", "second");

        assertEquals(2, JdImSdkWrapper.getUnreadMsgNumb());
        IpcTransferMessageEntity last = JdImSdkWrapper.getLastMsg();
        assertEquals("second", last.getContent());
        // The customer name is the sender's id, not the nickname stored for the conversation.
        assertEquals("shop_a", last.getCustomerName());
        assertEquals("2024-05-06 07:08:09", last.getDate());
        assertEquals("a/shop_a.png", last.getCustomerHeadIconUrl());
        assertEquals("Shop A", ((IepChatList.Body) JdImSdkWrapper.getConversationItem("shop_a")).nickname);

        // clearRecentChat returns the number of conversations removed, 1 here, and clearChatMsg
        // returns the number of messages, 2 here; afterwards neither an unread count nor a last
        // message remains.
        assertEquals(1, JdImSdkWrapper.clearRecentChat());
        assertNull(JdImSdkWrapper.getConversationItem("shop_a"));
        assertEquals(2, JdImSdkWrapper.clearChatMsg());
        assertEquals(0, JdImSdkWrapper.getUnreadMsgNumb());
        assertNull(JdImSdkWrapper.getLastMsg());
    }

    @Test
    public void readSentAndOtherUsersMessagesAreNotUnread() {
        receive("m1", "shop_a", "first");
        // Marks u1's messages from shop_a as read, so only m2 stays unread.
        store.updateChatMsgUnreadToRead("u1", "shop_a");
        receive("m2", "waiter_ps1", "second");
        // A message stored for u2 must not count toward u1.
        store.saveChatMsg("u2", MessageFactory.toSocketMessage("{\"msg_id\":\"m3\",\"from\":\"shop_a\",\"to\":\"u2\","
                + "\"type\":\"m_answer_seller\",\"data\":{\"kind\":1,\"duration\":0,\"groupId\":3,\"channel\":0,"
                + "\"msgtext\":{\"D\":\"other\"}}}"));
        // A message u1 sends is the last one in the store but is not unread, and getLastMsg must
        // still give the last received text, "second".
        TcpUpAsk sent = (TcpUpAsk) MessageFactory.createTcpUpAsk("shop_a", 0, 1, "mine");
        store.saveChatMsg(sent.from, sent);
        assertEquals("mine", ((TcpUpAsk) store.getLastChatMsg("u1")).body.msgtext.D);

        assertEquals(1, JdImSdkWrapper.getUnreadMsgNumb());
        assertEquals("second", JdImSdkWrapper.getLastMsg().getContent());
        // the pin matches without regard to case
        assertEquals(1, store.getUnreadChatMsgCount("U1"));
    }

    @Test
    public void aHiddenConversationShowsAgainWhenItsPeerWrites() {
        store.saveOrUpdateConversationWaiter("u1", conversation("shop_a", "Shop A"));
        // Clearing hides the conversation; the new answer from shop_a must bring it back with its
        // nickname.
        JdImSdkWrapper.clearRecentChat();
        receive("m1", "shop_a", "back");

        assertEquals("Shop A", ((IepChatList.Body) JdImSdkWrapper.getConversationItem("shop_a")).nickname);
    }
}
