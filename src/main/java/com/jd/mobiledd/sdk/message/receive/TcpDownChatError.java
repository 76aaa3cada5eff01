/*
 * Parses an error notice from the chat server. parse copies the header from BaseMessage.parse,
 * then reads an integer code and a text msg from "data", which may be a nested object or a string
 * holding JSON.
 */
package com.jd.mobiledd.sdk.message.receive;

import android.text.TextUtils;
import android.util.Log;

import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.message.BaseMessage;

import java.io.Serializable;

public class TcpDownChatError extends BaseMessage {

	private static final String TAG = TcpDownChatError.class.getSimpleName();

	private static final long serialVersionUID = 1L;

	public Body body;

	public static class Body implements Serializable {
		private static final long serialVersionUID = 1L;
		/***
		 * 收到错误的代码
		 */
		public int code;
		public String msg;

		@Override
		public String toString() {
			return "Body [code=" + code + ", msg=" + msg + "]";
		}
	}

	@Override
	public String toString() {
		return "TcpDownChatError [body=" + body + ", id=" + msg_id + ", aid=" + aid
				+ ", from=" + from + ", to=" + to + ", type=" + type
				+ ", version=" + version + "]";
	}
	
	
	
	
	@Override
	public BaseMessage parse(String o){
		TcpDownChatError r = new TcpDownChatError();
		BaseMessage base = super.parse(o);
		r.copyBaseField(r, base);
		// 先对data进行判断

		JSONObjectProxy data = null;

		try {
			
			JSONObjectProxy request = new JSONObjectProxy(o);
			try{
				// A nested object is tried first; if that throws, "data" is parsed from its string
				// form, and an empty string leaves data null.
				data = request.getJSONObject("data");
			} catch(Exception e){
				String req = request.getStringOrNull("data");
				if(!TextUtils.isEmpty(req)){
					data = new JSONObjectProxy(req);
				} else {
					data = null;

				}
			}

			// body stays null when data is missing or empty, so a caller sees a header-only error.
			if (null != data) {
				r.body = new Body();				
				// code is read as an int, unlike the string codes in the auth reply.
				r.body.code = data.getIntOrNull("code");
				r.body.msg = data.getStringOrNull("msg");
			}			
		} catch (Exception e) {
			// A parse failure is logged, and the header-only instance is returned.
			Log.e(TAG, e.getMessage());
		}		
		
		return r;
	}
	
	
	

	
	

}
