/*
 * Parses a queueing reply from the customer service chat JSON. Base fields come from the inherited
 * parse. Only when code is 1 are the nested body object and, within it, an optional waiter object
 * read into Body and Waiter. Any exception while reading the body is logged and the message is
 * still returned, with body null or partly filled.
 */
package com.jd.mobiledd.sdk.message.iep.receive;

import android.util.Log;

import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.message.IepBaseMessage;

import java.io.Serializable;

public class IepLineUp extends IepBaseMessage {

	private static final long serialVersionUID = 1L;

	private static final String TAG = IepLineUp.class.getSimpleName();

	public Body body;

	public static class Body implements Serializable {

		private static final long serialVersionUID = 1L;
		public String chatCode;// 沟通密码（1可以沟通，0 不可以沟通）
		public String canChat;//	是否可聊天的标示	Y/N	 
		public String leaveMsg;//	是否留言的标示	Y/N	 
		public String lineup;//	是否排队的标示,处理请求的类型(0:需转接到人工客服,1:已转接成功，2:请求排队3:请求转接机器人4:验证是否存在快捷敬语)	
		//1:在排队中，2：转接请求，3：已弱冠成功；
		public String sid;//	对话id	String 	 
		public String lineupType;//	排队类型	Int	0:VIP
		public String lineupNo;//	排队位置	String 	 
		public String waitNo;//	预计等待时间	String	 
		public String muid;//	多媒体留言id	String	 
		public String url;//	url		 
		public Waiter waiter;//	waiter		 客服信息

		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("Body [chatCode=" + chatCode + ", canChat=" + canChat + ", leaveMsg=" + leaveMsg + ", lineup=" + lineup + ", sid=" + sid + ", lineupType=" + lineupType + ", lineupNo=" + lineupNo + ", waitNo="
					+ waitNo + ", muid=" + muid + ", url=" + url + "]");
			if (waiter!= null){
				sb.append(",waiter.userName"+waiter.userName+",waiter.id"+waiter.id+",waiter.groupId"+waiter.groupId);
			}
			return sb.toString();
		}
	}
	
	public static class Waiter implements Serializable {
		private static final long serialVersionUID = -2361985104127154805L;
		public int groupId;// 排队组id
		public String id;// 客服id
		public String userName;// 客服名称
	}
	
	@Override
	public String toString() {
		return "IepLineUp [body=" + body + ", code=" + code + ", msg=" + msg + ", type=" + type + "]";
	}

	@Override
	public IepBaseMessage parse(String json) {
		IepLineUp receiveMsg = new IepLineUp();

		receiveMsg.copyBaseField(receiveMsg, super.parse(json));

		// Code 1 is the only case that reads the body. For any other code body stays null, so
		// callers must check it.
		if (1 == receiveMsg.code) {
			String p1 = "body";
			try {

				// The whole JSON string is parsed again here to reach the body object.
				JSONObjectProxy bodyobjectProxy = new JSONObjectProxy(json).getJSONObject(p1);

				// Body is assigned before its fields are read, so a failure partway leaves a body
				// with the fields read so far set and the later strings null.
				receiveMsg.body = new Body();
				receiveMsg.body.chatCode = bodyobjectProxy.getStringOrNull("chatCode");
				receiveMsg.body.canChat = bodyobjectProxy.getStringOrNull("canChat");
				receiveMsg.body.leaveMsg = bodyobjectProxy.getStringOrNull("leaveMsg");
				receiveMsg.body.lineup = bodyobjectProxy.getStringOrNull("lineup");
				receiveMsg.body.sid = bodyobjectProxy.getStringOrNull("sid");
				receiveMsg.body.lineupType = bodyobjectProxy.getStringOrNull("lineupType");
				receiveMsg.body.lineupNo = bodyobjectProxy.getStringOrNull("lineupNo");
				receiveMsg.body.waitNo = bodyobjectProxy.getStringOrNull("waitNo");
				receiveMsg.body.muid = bodyobjectProxy.getStringOrNull("muid");
				receiveMsg.body.url = bodyobjectProxy.getStringOrNull("url");				
				JSONObjectProxy waiter_info = bodyobjectProxy.getJSONObject("waiter");
				// A Waiter is created only when the body holds a waiter object. Otherwise
				// body.waiter stays null, which Body.toString checks before printing it.
				if(null != waiter_info){
					receiveMsg.body.waiter = new Waiter();
					receiveMsg.body.waiter.userName = waiter_info.getStringOrNull("userName");
					receiveMsg.body.waiter.id = waiter_info.getStringOrNull("id");
					receiveMsg.body.waiter.groupId = waiter_info.getIntOrNull("groupId");
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}

		return receiveMsg;
	}
}
