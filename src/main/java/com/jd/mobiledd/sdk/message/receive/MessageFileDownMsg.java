/*
 * Parses a file message sent down from the server. Base fields come from the inherited parse. The
 * nested body then supplies name, size, type, url and desc along with gid, mid, datetime and
 * history. Only JSONException is caught while reading the body; it is logged and the partly filled
 * message is returned.
 */
package com.jd.mobiledd.sdk.message.receive;

import android.util.Log;

import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.message.BaseMessage;

import java.io.Serializable;

import org.json.JSONException;

public class MessageFileDownMsg extends BaseMessage {

	private static final long serialVersionUID = 1L;

	private static final String TAG = MessageFileDownMsg.class.getSimpleName();

	public static class Body implements Serializable {

		private static final long serialVersionUID = 1L;

		public String gid;
		public long mid;
		public String datetime;
		public String name;
		public long size;
		/**
		 * This type belongs to the body and is separate from the type field that the outer
		 * toString prints.
		 */
		public String type;
		public String url;
		public String desc;
		public String history;

		@Override
		public String toString() {
			return "FileMessage [gid=" + gid + ", mid=" + mid + ", datetime=" + datetime + ", name=" + name + ", size=" + size + ", type=" + type + ", url=" + url + ", desc=" + desc + ", history=" + history + "]";
		}
	}

	public Body body;

	@Override
	public String toString() {
		return "MessageFileDownMsg [body=" + body + ", id=" + msg_id + ", aid=" + aid + ", from=" + from + ", to=" + to + ", type=" + type + ", version=" + version + "]";
	}

	@Override
	public BaseMessage parse(String json) {
		MessageFileDownMsg messageFileDownMsg = new MessageFileDownMsg();

		messageFileDownMsg.copyBaseField(messageFileDownMsg, super.parse(json));

		String p1 = "body";

		try {

			JSONObjectProxy bodyobjectProxy = new JSONObjectProxy(json).getJSONObject(p1);

			messageFileDownMsg.body = new Body();
			messageFileDownMsg.body.gid = bodyobjectProxy.getStringOrNull("gid");
			messageFileDownMsg.body.mid = bodyobjectProxy.getLongOrNull("mid");
			messageFileDownMsg.body.datetime = bodyobjectProxy.getStringOrNull("datetime");
			messageFileDownMsg.body.name = bodyobjectProxy.getStringOrNull("name");
			// size is read as a long, and like mid it stays 0 if reading stops earlier.
			messageFileDownMsg.body.size = bodyobjectProxy.getLongOrNull("size");
			messageFileDownMsg.body.type = bodyobjectProxy.getStringOrNull("type");
			messageFileDownMsg.body.url = bodyobjectProxy.getStringOrNull("url");
			messageFileDownMsg.body.desc = bodyobjectProxy.getStringOrNull("desc");
			messageFileDownMsg.body.history = bodyobjectProxy.getStringOrNull("history");

		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		return messageFileDownMsg;
	}
}
