/*
 * Builds the outgoing ask message sent from one party to another. Each constructor picks the
 * message type from the recipient. toJson puts the Body's fields into a nested "data" object added
 * to the base message JSON. Body holds more fields than toJson writes. JSON errors are logged per
 * stage and serialization carries on.
 */
package com.jd.mobiledd.sdk.message.request;

import android.util.Log;

import com.jd.mobiledd.sdk.gif.GifAnimationDrawable;
import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.VerForDBorUi;

import java.io.Serializable;

import org.json.JSONException;

/**
 * 上行请求消息
 * 
 */
public class TcpUpAsk extends BaseMessage {
	private static final String TAG = TcpUpAsk.class.getSimpleName();
	private static final long serialVersionUID = 1L;

	public Body body;
	public VerForDBorUi verForDBorUi = new VerForDBorUi();

	public TcpUpAsk() {
		super();
	}

	public TcpUpAsk(String sid, String aid, String from, String to, Body body) {
		// The type is "m_ask" only when to equals "jdserver.com". Any other value gives
		// "m_ask_seller", and so does null, because equals is called on the literal.
		super(sid, aid, from, to, "jdserver.com".equals(to) ? "m_ask"
				: "m_ask_seller", null);
		this.body = body;
	}

	public TcpUpAsk(String sid, String aid, String from, String to,
			String msg_id, Body body) {
		// msg_id is passed where the other constructor passes sid, and sid is then assigned
		// directly.
		super(msg_id, aid, from, to, "jdserver.com".equals(to) ? "m_ask"
				: "m_ask_seller", null);
		this.sid = sid;
		this.body = body;
	}

	/**
	 * This is a shallow copy, so body and verForDBorUi become shared references and later changes
	 * to either object are seen by both messages.
	 */
	public void copy(TcpUpAsk other) {
		this.msg_id = other.msg_id;
		this.type = other.type;
		this.sid = other.sid;
		this.aid = other.aid;
		this.from = other.from;
		this.to = other.to;
		this.type = other.type;
		this.version = other.version;
		this.timestamp = other.timestamp;
		this.body = other.body;
		this.verForDBorUi = other.verForDBorUi;
	}

	@Override
	public String toString() {
		return "TcpUpAsk [body=" + body + ", verForDBorUi=" + verForDBorUi
				+ ", version=" + version + ", msg_id=" + msg_id + ", type="
				+ type + ", from=" + from + ", to=" + to + ", sid=" + sid
				+ ", aid=" + aid + ", timestamp=" + timestamp + ", data="
				+ data + "]";
	}

	@Override
	public JSONObjectProxy toJson() {
		JSONObjectProxy B = new JSONObjectProxy();

		// Each stage has its own try, so a failed put is only logged and the later stages still
		// run.
		try {
			B.put("kind", body.kind);
			B.put("duration", body.duration);
			B.put("groupId", body.groupId);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}

		// The text goes in its own object, giving data = {kind, duration, groupId, msgtext: {D}}.
		JSONObjectProxy M = new JSONObjectProxy();
		try {
			M.put("D", body.msgtext.D);
			B.put("msgtext", M);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}

		// The payload is attached under "data" on top of the base fields from BaseMessage.
		JSONObjectProxy objectProxy = super.toJson();
		try {
			objectProxy.put("data", B);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		Log.d("TAG", "TcpUPAsk->" + objectProxy.toString());
		return objectProxy;
	}

	public static class Body implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Of Body's fields, toJson writes only kind, duration, groupId and msgtext.D.
		 */
		public int kind;
		public int duration;
		public int groupId;
		public int channel;
		/**
		 * This is created eagerly so the constructor can assign msgtext.D without a null check.
		 */
		public MsgText msgtext = new MsgText();
		public GifAnimationDrawable gif_drawable;
		public String urlPrompMap;
		public String keyWordPrompt;

		public Body() {
		}

		/**
		 * The parameter order (groupId, duration, kind) differs from the field order, and text is
		 * stored in msgtext.D.
		 */
		public Body(int groupId, int duration, int kind, String text, int channel) {
			this.duration = duration;
			this.kind = kind;
			this.groupId = groupId;
			this.channel = channel;
			this.msgtext.D = text;
		}

		public static class MsgText implements Serializable {
			private static final long serialVersionUID = 1L;

			public String D;

			@Override
			public String toString() {
				return "MsgText [D=" + D + "]";
			}

		}

		@Override
		public String toString() {
			return "Body [kind=" + kind + ", duration=" + duration + ", msgText="
					+ msgtext.toString() + "]";
		}

	}

}
