/*
 * Request sent when a receiver changes status. The caller supplies type and an already built data
 * string. toJson adds that string under "data" on top of the base message fields.
 */
package com.jd.mobiledd.sdk.message.request;

import android.util.Log;

import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.message.BaseMessage;

import org.json.JSONException;

/**
 * 
 * 接待人设置状态改变请求包
 */
public class TcpUpWaiterStatus extends BaseMessage {
	private static final long serialVersionUID = 1L;
	private static final String TAG = TcpUpWaiterStatus.class.getSimpleName();
	
	/**
	 * The payload is a plain string chosen by the caller.
	 */
	public String data;

	public TcpUpWaiterStatus() {
		super();
	}

	public TcpUpWaiterStatus(String sid, String aid, String from, String to,
			String type, String msg_id, String data) {
		super(msg_id, aid, from, to, type, null);
		this.sid = sid;
		this.data = data;
	}

	@Override
	public String toString() {
		return "TcpUpWaiterStatus [data=" + data + ", version=" + version
				+ ", msg_id=" + msg_id + ", type=" + type + ", from=" + from
				+ ", to=" + to + ", sid=" + sid + ", aid=" + aid
				+ ", timestamp=" + timestamp + "]";
	}

	@Override
	public JSONObjectProxy toJson() {
		JSONObjectProxy objectProxy = super.toJson();
		try {
			// The string is stored as is, not parsed, so "data" becomes a JSON string value rather
			// than a nested object.
			objectProxy.put("data", data);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		return objectProxy;
	}
	
}
