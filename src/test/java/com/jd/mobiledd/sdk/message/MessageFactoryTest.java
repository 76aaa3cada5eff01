/*
 * Checks MessageFactory in both directions. toSocketMessage turns a socket line into the class its
 * type names, or null for an unknown type or broken JSON. toJson turns an up message into its
 * line. The tests pin down which line keys fill which fields, where a sender is replaced, and how
 * the type of an ask follows its recipient.
 */
package com.jd.mobiledd.sdk.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.message.receive.TcpDownAuth;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.message.request.TcpUpAuth;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Lines of the chat socket: a down line into its class, an up message into its line. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageFactoryTest {

    @Test
    public void authReplyLineGivesAidAndStorageSettings() {
        // An m_auth line becomes a TcpDownAuth whose body holds the code and the jss storage
        // settings found under data.
        BaseMessage m = MessageFactory.toSocketMessage("{\"msg_id\":\"m1\",\"aid\":\"a-7\",\"from\":\"jdserver.com\","
                + "\"to\":\"u1\",\"type\":\"m_auth\",\"timestamp\":\"2024-05-06 07:08:09\",\"data\":{\"code\":\"0\","
                + "\"jssHostName\":\"127.0.0.1:80\",\"jssTimeout\":\"10000\",\"jssAccessKey\":\"ak\","
                + "\"jssSercretkey\":\"sk\",\"jssFileBucketName\":\"files\",\"jssImgBucketName\":\"imgs\"}}");

        TcpDownAuth auth = (TcpDownAuth) m;
        assertEquals("a-7", auth.aid);
        // The timestamp keeps the text exactly as sent, with no date parsing.
        assertEquals("2024-05-06 07:08:09", auth.timestamp);
        assertEquals("0", auth.body.code);
        assertEquals("127.0.0.1:80", auth.body.jssHostName);
        assertEquals("10000", auth.body.jssTimeout);
        assertEquals("ak", auth.body.jssAccessKey);
        assertEquals("sk", auth.body.jssSercretkey);
        assertEquals("files", auth.body.jssFileBucketName);
        assertEquals("imgs", auth.body.jssImgBucketName);
    }

    @Test
    public void answerLineGivesTextWhetherDataIsObjectOrString() throws Exception {
        // In this line the time is under "datetime" and data is a JSON object.
        TcpDownAnswer service = (TcpDownAnswer) MessageFactory.toSocketMessage("{\"msg_id\":\"m2\",\"from\":\"w9\","
                + "\"to\":\"u1\",\"type\":\"m_answer\",\"datetime\":\"2024-05-06 07:08:10\",\"data\":{\"kind\":1,"
                + "\"duration\":0,\"groupId\":3,\"channel\":0,\"msgtext\":{\"D\":\"hello\"}}}");
        assertEquals("hello", service.body.msgtext.D);
        assertEquals(3, service.body.groupId);
        // For m_answer the sender is expected to read jdserver.com even though the line says w9,
        // while m_answer_seller keeps w9.
        assertEquals("jdserver.com", service.from);
        assertEquals("2024-05-06 07:08:10", service.timestamp);

        // data, and msgtext inside it, as strings holding JSON
        String data = new JSONObject().put("kind", 1).put("duration", 0).put("groupId", 3).put("channel", 0)
                .put("msgtext", new JSONObject().put("D", "hi").toString()).toString();
        // Here data is a string holding JSON, with msgtext as a string inside it, and both levels
        // must still be decoded into the body.
        TcpDownAnswer seller = (TcpDownAnswer) MessageFactory.toSocketMessage(new JSONObject().put("msg_id", "m3")
                .put("from", "w9").put("to", "u1").put("type", "m_answer_seller").put("data", data).toString());
        assertEquals("hi", seller.body.msgtext.D);
        assertEquals("w9", seller.from);
    }

    @Test
    public void unknownTypeOrNoJsonGivesNull() {
        // Each of the three cases must give null rather than throw: an unknown type, text that is
        // not JSON, and JSON cut off in the middle.
        assertNull(MessageFactory.toSocketMessage("{\"type\":\"m_unknown\"}"));
        assertNull(MessageFactory.toSocketMessage("not json"));
        assertNull(MessageFactory.toSocketMessage("{\"msg_id\":\"1\",\"type\":\"m_answer\",\"data\":{\"kind\":1,"));
    }

    @Test
    public void authRequestIsTheShortFormWithTheDeviceToken() throws Exception {
        // The auth request is the short form: from, type and the device token under data, with no
        // msg_id.
        JSONObject line = new JSONObject(MessageFactory.toJson(new TcpUpAuth("u1", new TcpUpAuth.Body("dev-1"))));
        assertEquals("u1", line.getString("from"));
        assertEquals("m_auth", line.getString("type"));
        assertEquals("dev-1", line.getJSONObject("data").getString("deviceToken"));
        assertFalse(line.has("msg_id"));
    }

    @Test
    public void askCarriesHeaderAndTextAndItsTypeFollowsTheRecipient() throws Exception {
        // Body(3, 5, 1, "hello", 0) is expected to come out as groupId 3, duration 5, kind 1 and
        // msgtext.D "hello"; the last argument is not checked.
        JSONObject line = new JSONObject(MessageFactory.toJson(
                new TcpUpAsk("id-1", "a-7", "u1", "jdserver.com", new TcpUpAsk.Body(3, 5, 1, "hello", 0))));
        assertEquals("id-1", line.getString("msg_id"));
        assertEquals("a-7", line.getString("aid"));
        assertEquals("u1", line.getString("from"));
        assertEquals("m_ask", line.getString("type"));
        JSONObject data = line.getJSONObject("data");
        assertEquals(3, data.getInt("groupId"));
        assertEquals(5, data.getInt("duration"));
        assertEquals(1, data.getInt("kind"));
        assertEquals("hello", data.getJSONObject("msgtext").getString("D"));

        // The same ask sent to w9 instead of jdserver.com must get the type m_ask_seller.
        assertEquals("m_ask_seller", new JSONObject(MessageFactory.toJson(
                new TcpUpAsk("id-2", "a-7", "u1", "w9", new TcpUpAsk.Body(3, 0, 1, "x", 0)))).getString("type"));
    }
}
