/*
 * Heartbeat message whose parse keeps only the header fields read by BaseMessage.parse and ignores
 * any data.
 */
package com.jd.mobiledd.sdk.message.receive;

import com.jd.mobiledd.sdk.message.BaseMessage;

public class TcpDownHeartbeat extends BaseMessage {

	private static final String TAG = TcpDownHeartbeat.class.getSimpleName();

	private static final long serialVersionUID = 1L;

	// 目前还没有用到data
	
	
	
	
	
	@Override
	public BaseMessage parse(String o){
		TcpDownHeartbeat r = new TcpDownHeartbeat();
		
		BaseMessage base = super.parse(o);
		
		r.copyBaseField(r, base);
		
		return r;
	}

	
	

}
