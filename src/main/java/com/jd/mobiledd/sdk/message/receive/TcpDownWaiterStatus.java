/*
 * Parses status updates for service agents. parse takes the header from BaseMessage.parse, then
 * expects "data" as a string holding a JSON array of objects. Each object becomes a Body with a
 * sender pin and a status code matching OFF_LINE, PLAIN, BUSY or SUSPEND (0 to 3). Errors are
 * logged, and the instance is returned with whatever was read.
 */
package com.jd.mobiledd.sdk.message.receive;

import android.text.TextUtils;
import android.util.Log;

import com.jd.mobiledd.sdk.json.JSONArrayPoxy;
import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.message.BaseMessage;

import java.io.Serializable;
import java.util.ArrayList;

public class TcpDownWaiterStatus extends BaseMessage{

	private static final String TAG = TcpDownWaiterStatus.class.getSimpleName();

	private static final long serialVersionUID = 1L;

	/**
	 * 客服状态:下线
	 */
	public static final int OFF_LINE = 0;
	
	/**
	 * 客服状态:在线
	 */
	public static final int PLAIN = 1;
	
	/**
	 * 客服状态:繁忙
	 */
	public static final int BUSY = 2;
	
	/**
	 * 客服状态:置忙
	 */
	public static final int SUSPEND = 3;
	
	public static class Body implements Serializable {
		private static final long serialVersionUID = 1L;
		/***
		 * 发送者pin
		 */
		public String pin;
		
		/***
		 * 客服状态 1：在线，0：下线
		 * @see TcpDownWaiterStatus#OFF_LINE
		 * @see TcpDownWaiterStatus#PLAIN
		 * @see TcpDownWaiterStatus#BUSY
		 * @see TcpDownWaiterStatus#SUSPEND
		 */
		public int status;
		
		@Override
		public String toString() {
			return "Body [pin=" + pin + ", status=" + status + "]";
		}
		
	}
	
	
	/**
	 * This field hides the inherited data field, so data in this class means this list.
	 */
	public ArrayList<Body> data;

	public TcpDownWaiterStatus(String msg_id, String sid, String aid,
			String from, String to, String type, ArrayList<Body> data) {
		super(msg_id, aid, from, to, type, null);
		this.sid = sid;
		this.data = data;
	}
	
	public TcpDownWaiterStatus(){
		super();
	}
	
	
	@Override
	public BaseMessage parse(String o){
		TcpDownWaiterStatus r = new TcpDownWaiterStatus();
		BaseMessage base = super.parse(o);
		r.copyBaseField(r, base);
		// 先对data进行判断

		JSONArrayPoxy data = null;

		try {
			JSONObjectProxy request = new JSONObjectProxy(o);
			// If "data" parses as an object, the result is discarded and no list is built; only a
			// non-empty string goes on to array parsing. For example,
			// "[{\"pin\":\"a\",\"status\":1}]" yields one Body with pin "a" and status PLAIN.
			try{
				request.getJSONObject("data");
				data = null;
			} catch(Exception e){
				String req = request.getStringOrNull("data");
				if(!TextUtils.isEmpty(req)){
					data = new JSONArrayPoxy(req);
				} else {
					data = null;

				}
			}

			if (null != data) {
				r.data = new ArrayList<Body>();
				// Elements that are not JSON objects are skipped, so the list can be shorter than
				// the array.
				for (int i = 0; i < data.length(); i++) {
					JSONObjectProxy jsonObjectOrNull = data.getJSONObjectOrNull(i);
					if(jsonObjectOrNull != null){
						Body item= new Body();
						item.pin = jsonObjectOrNull.getStringOrNull("pin");
						item.status = jsonObjectOrNull.getIntOrNull("status");
						r.data.add(item);
					}
				}
			}			
		} catch (Exception e) {
			// If an element fails partway, the entries added before it stay in r.data.
			Log.e(TAG, e.getMessage());
		}		
		return r;
	}

	@Override
	public String toString() {
		return "TcpDownWaiterStatus [data=" + data + ", version=" + version
				+ ", msg_id=" + msg_id + ", type=" + type + ", from=" + from
				+ ", to=" + to + ", sid=" + sid + ", aid=" + aid
				+ ", timestamp=" + timestamp + ", data=" + data + "]";
	}
	
	
	
	

	
	
}
