/*
 * Parses an acknowledgement sent down for a message. Base fields come from the inherited parse,
 * and then gid, mid, datetime and type are read from the nested body object. Any exception in that
 * step is logged and the message is still returned, so body may be null or only partly set.
 */
package com.jd.mobiledd.sdk.message.receive;

import android.util.Log;

import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.message.BaseMessage;

import java.io.Serializable;

public class MessageAckDownMsg extends BaseMessage {

	private static final long serialVersionUID = 1L;

	private static final String TAG = MessageAckDownMsg.class.getSimpleName();

	public static class Body implements Serializable {

		private static final long serialVersionUID = 1L;

		public String gid;
		public long mid;
		public String datetime;
		public String type;

		@Override
		public String toString() {
			return "AckMessage [gid=" + gid + ", mid=" + mid + ", datetime=" + datetime + ", type=" + type + "]";
		}
	}

	public Body body;

	@Override
	public String toString() {
		return "MessageAckDownMsg [body=" + body + ", id=" + msg_id + ", aid=" + aid + ", from=" + from + ", to=" + to + ", type=" + type + ", version=" + version + "]";
	}

	@Override
	public BaseMessage parse(String json) {
		MessageAckDownMsg messageAckDownMsg = new MessageAckDownMsg();

		messageAckDownMsg.copyBaseField(messageAckDownMsg, super.parse(json));

		String p1 = "body";

		try {

			JSONObjectProxy bodyobjectProxy = new JSONObjectProxy(json).getJSONObject(p1);

			messageAckDownMsg.body = new Body();
			messageAckDownMsg.body.gid = bodyobjectProxy.getStringOrNull("gid");
			// mid is a primitive long, so it stays 0 if reading stops before this line.
			messageAckDownMsg.body.mid = bodyobjectProxy.getLongOrNull("mid");
			messageAckDownMsg.body.datetime = bodyobjectProxy.getStringOrNull("datetime");
			messageAckDownMsg.body.type = bodyobjectProxy.getStringOrNull("type");

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return messageAckDownMsg;
	}
}
