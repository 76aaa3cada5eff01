/*
 * Parses a notice that the chat has switched to another agent or group. It takes the header from
 * BaseMessage.parse and reads text and groupId from "data", which may be a nested object or a
 * string holding JSON, into a Body.
 */
package com.jd.mobiledd.sdk.message.receive;

import android.text.TextUtils;
import android.util.Log;

import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.message.BaseMessage;

import java.io.Serializable;

public class TcpDownWaiterSwitch extends BaseMessage {

	private static final String TAG = TcpDownWaiterSwitch.class.getSimpleName();

	private static final long serialVersionUID = 1L;

	public static class Body implements Serializable {


		private static final long serialVersionUID = 1L;

		public String text;

		public int groupId;
	}
	
	/**
	 * This field hides the inherited data field, so data here means the switch Body.
	 */
	public Body data;

	public TcpDownWaiterSwitch(String msg_id, String sid, String aid,
			String from, String to, String type, Body data) {
		super(msg_id, aid, from, to, type, null);
		this.sid = sid;
		this.data = data;
	}
	
	public TcpDownWaiterSwitch(){
		super();
	}
	@Override
	public BaseMessage parse(String o){
		TcpDownWaiterSwitch tdws = new TcpDownWaiterSwitch();
		BaseMessage base = super.parse(o);
		tdws.copyBaseField(tdws, base);
		// 先对data进行判断

		JSONObjectProxy json = null;
		JSONObjectProxy request = null;

		try {
			json = new JSONObjectProxy(o);
			
			try{
				// A nested object is tried first; otherwise the string form is parsed, and an
				// empty string leaves request null.
				request = json.getJSONObject("data");
			} catch(Exception e){
				String req = json.getStringOrNull("data");
				if(!TextUtils.isEmpty(req)){
					request = new JSONObjectProxy(req);
				} else {
					request = null;

				}
			}

			// The Body is assigned before its fields are read, so if request is null the read
			// throws and is logged. data is then left as a Body with text null and groupId 0.
			tdws.data = new Body();
			tdws.data.text = request.getStringOrNull("text");
			tdws.data.groupId = request.getIntOrNull("groupId");

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return tdws;
	}
}
