/*
 * Parses a failure notice sent down from the server. Base fields come from the inherited parse,
 * and then the nested body's code, msg and type are read into Body. Any exception while reading
 * the body is logged and the message is returned anyway, with body null or partly filled.
 */
package com.jd.mobiledd.sdk.message.receive;

import android.util.Log;

import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.message.BaseMessage;

import java.io.Serializable;

/**
 * 
 *         消息下发（失败）
 */
public class FailureDownMsg extends BaseMessage {

	private static final long serialVersionUID = 1L;

	private static final String TAG = FailureDownMsg.class.getSimpleName();

	public static class Body implements Serializable {

		private static final long serialVersionUID = 1L;

		public int code;
		public String msg;
		public String type;

		@Override
		public String toString() {
			return "FailureMessage [code=" + code + ", msg=" + msg + ", type=" + type + "]";
		}

	}

	public Body body;

	@Override
	public String toString() {
		return "FailureDownMsg [body=" + body + ", id=" + msg_id + ", aid=" + aid + ", from=" + from + ", to=" + to + ", type=" + type + ", version=" + version + "]";
	}

	@Override
	public BaseMessage parse(String json) {
		FailureDownMsg failureDownMsg = new FailureDownMsg();

		failureDownMsg.copyBaseField(failureDownMsg, super.parse(json));

		String p1 = "body";

		try {

			JSONObjectProxy bodyobjectProxy = new JSONObjectProxy(json).getJSONObject(p1);

			// The body is created before any field is read, so if reading code fails, body exists
			// with code 0 and msg and type null.
			failureDownMsg.body = new Body();
			failureDownMsg.body.code = bodyobjectProxy.getIntOrNull("code");
			failureDownMsg.body.msg = bodyobjectProxy.getStringOrNull("msg");
			failureDownMsg.body.type = bodyobjectProxy.getStringOrNull("type");

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return failureDownMsg;
	}
}
