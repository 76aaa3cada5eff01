/*
 * Parses a chat message sent down from the server into base fields plus a Body. The Body holds the
 * text content, its timestamp and ids, font and colour settings, display mode and style, and a
 * history value. parse reads the base fields through the inherited parse, then reads the nested
 * body object field by field. Only JSONException is caught around the body step, so any other
 * exception leaves parse.
 */
package com.jd.mobiledd.sdk.message.receive;

import android.util.Log;

import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.message.BaseMessage;

import java.io.Serializable;

import org.json.JSONException;

public class MessageChatDownMsg extends BaseMessage {

	private static final long serialVersionUID = 1L;

	private static final String TAG = MessageChatDownMsg.class.getSimpleName();

	public static class Body implements Serializable {

		private static final long serialVersionUID = 1L;

		public String gid;
		public long mid;
		public String datetime;
		public String content;
		public String font;
		public int fontsize;
		public String color;
		/**
		 * r, g and b are kept as strings, separate from color, exactly as read from the JSON.
		 */
		public String r;
		public String g;
		public String b;
		public int mode;
		public int style;
		public String history;

		/**
		 * This no-argument constructor is the one parse uses, and the fields are then set one by
		 * one.
		 */
		public Body() {
			super();
		}

		/**
		 * Sets every field from its arguments in one call, in the same order as toString prints
		 * them.
		 */
		public Body(String gid, long mid, String datetime, String content, String font, int fontsize, String color, String r, String g, String b, int mode, int style, String history) {
			super();
			this.gid = gid;
			this.mid = mid;
			this.datetime = datetime;
			this.content = content;
			this.font = font;
			this.fontsize = fontsize;
			this.color = color;
			this.r = r;
			this.g = g;
			this.b = b;
			this.mode = mode;
			this.style = style;
			this.history = history;
		}

		@Override
		public String toString() {
			return "Body [gid=" + gid + ", mid=" + mid + ", datetime=" + datetime + ", content=" + content + ", font=" + font + ", fontsize=" + fontsize + ", color=" + color + ", r=" + r + ", g=" + g + ", b=" + b
					+ ", mode=" + mode + ", style=" + style + ", history=" + history + "]";
		}
	}

	public Body body;

	@Override
	public String toString() {
		return "MessageChatDownMsg [body=" + body + ", id=" + msg_id + ", aid=" + aid + ", from=" + from + ", to=" + to + ", type=" + type + ", version=" + version + "]";
	}

	@Override
	public BaseMessage parse(String json) {
		MessageChatDownMsg chatDownMsg = new MessageChatDownMsg();

		chatDownMsg.copyBaseField(chatDownMsg, super.parse(json));

		String p1 = "body";

		try {

			JSONObjectProxy bodyobjectProxy = new JSONObjectProxy(json).getJSONObject(p1);

			// Body is assigned before the fields are read. A JSONException partway through
			// therefore leaves the earlier fields set and the later ones at their defaults: 0 for
			// the int and long fields and null for the strings.
			chatDownMsg.body = new Body();
			chatDownMsg.body.gid = bodyobjectProxy.getStringOrNull("gid");
			chatDownMsg.body.mid = bodyobjectProxy.getLongOrNull("mid");
			chatDownMsg.body.datetime = bodyobjectProxy.getStringOrNull("datetime");
			chatDownMsg.body.content = bodyobjectProxy.getStringOrNull("content");
			chatDownMsg.body.font = bodyobjectProxy.getStringOrNull("font");
			chatDownMsg.body.fontsize = bodyobjectProxy.getIntOrNull("fontsize");
			chatDownMsg.body.color = bodyobjectProxy.getStringOrNull("color");
			chatDownMsg.body.r = bodyobjectProxy.getStringOrNull("r");
			chatDownMsg.body.g = bodyobjectProxy.getStringOrNull("g");
			chatDownMsg.body.b = bodyobjectProxy.getStringOrNull("b");
			chatDownMsg.body.mode = bodyobjectProxy.getIntOrNull("mode");
			chatDownMsg.body.style = bodyobjectProxy.getIntOrNull("style");
			chatDownMsg.body.history = bodyobjectProxy.getStringOrNull("history");

		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		return chatDownMsg;
	}
}
