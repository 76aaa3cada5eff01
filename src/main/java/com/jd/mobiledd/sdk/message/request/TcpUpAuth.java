/*
 * Builds the m_auth message that carries a device token. toJsonNew takes the base JSON and adds a
 * "data" object holding only deviceToken.
 */
package com.jd.mobiledd.sdk.message.request;

import android.util.Log;

import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.message.BaseMessage;

import java.io.Serializable;

import org.json.JSONException;

public class TcpUpAuth extends BaseMessage {
	private static final String TAG = TcpUpAuth.class.getSimpleName();
	private static final long serialVersionUID = 1L;

	/**
	 * This declares its own from field, which toString reads. The constructor also passes from to
	 * super.
	 */
	public String from;
	public Body body;

	public TcpUpAuth() {
		super();
	}

	public TcpUpAuth(String from, Body body) {
		super(from, "m_auth");

		this.from = from;
		this.body = body;
	}

	@Override
	public String toString() {
		return "TcpUpAuth [body=" + body + ", from=" + from + ", type=m_auth]";
	}

	/**
	 * This overrides toJsonNew, not toJson, so only callers of toJsonNew get the deviceToken
	 * payload.
	 */
	@Override
	public JSONObjectProxy toJsonNew() {
		JSONObjectProxy B = new JSONObjectProxy();
		try {
			B.put("deviceToken", body.deviceToken);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}

		JSONObjectProxy objectProxy = super.toJsonNew();

		try {
			objectProxy.put("data", B);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		return objectProxy;
	}

	public static class Body implements Serializable {
		private static final long serialVersionUID = 1L;

		public String deviceToken;

		public Body() {
		}

		public Body(String deviceToken) {
			this.deviceToken = deviceToken;
		}

		@Override
		public String toString() {
			return "Body [ deviceToken=" + deviceToken
					+ "]";
		}
	}
}
