/*
 * Holds a link reply with one "body" object: whether chat, leave-message or queueing is allowed,
 * the session id, queue counts and position, a url, and nested waiter and group objects. Group
 * carries service tips, a vendor id, welcome text and serve begin and end times as strings, while
 * Waiter holds a user name with a long id and a group id. Every nested type implements
 * Serializable, which Java serialization of a Body needs because Body holds Group and Waiter
 * fields.
 */
package com.jd.mobiledd.sdk.message.iep.receive;

import com.jd.mobiledd.sdk.json.lowjson.JsonName;
import com.jd.mobiledd.sdk.message.IepBaseMessage;

import java.io.Serializable;

public class IepLinkPop extends IepBaseMessage {

	private static final long serialVersionUID = 1L;
	private static final String TAG = IepLinkPop.class.getSimpleName();
	@JsonName("body")
	public Body body;
	
	@Override
	public String toString() {
		// The body prints through its own toString next to the inherited code, msg and type; a
		// null body prints as null.
		return "IepRequestService [body=" + body + ", code="+code+", msg="+msg+", type="+type+"]";
	}
	
	
	public static class Body implements Serializable  {
		private static final long serialVersionUID = 1L;
		@JsonName("chatCode")
		public int chatCode;
		@JsonName("canChat")
		public boolean canChat;			//是否可以创建链接
		@JsonName("leaveMsg")
		public boolean leaveMsg;		//是否可以进行留言
		@JsonName("lineup")
		public boolean lineup;			//是否可以进行排队
		
		@JsonName("sid")
		public String sid;				//会话ID
		@JsonName("lineupType")
		public String lineupType;
		
		@JsonName("lineupNo")
		public int lineupNo;			//默认显示的排队人数
		@JsonName("waitNo")
		public int waitNo;				//用户在队列中的排队号，1表示用户排在第一，2表示排在第二，以此类推	
			
		@JsonName("muid")
		public String muid;
		@JsonName("url")
		public String url;
		@JsonName("waiter")
		public Waiter waiter;			//用户所属的客户经理信息接口	
		
		@JsonName("group")
		public Group group;

		@Override
		public String toString() {
			// The group field is not printed; waiter prints through Waiter.toString, or as null
			// when absent.
			return "Body [chatCode=" + chatCode + ", canChat=" + canChat
					+ ", leaveMsg=" + leaveMsg + ", lineup=" + lineup
					+ ", sid=" + sid + ", lineupType=" + lineupType
					+ ", lineupNo=" + lineupNo + ", waitNo=" + waitNo
					+ ", muid=" + muid + ", url=" + url + ", waiter=" + waiter
					+ "]";
		}

	}
	public static class Group implements Serializable {

		private static final long serialVersionUID = 1L;
		@JsonName("seq")
		public int seq;
		@JsonName("id")
		public int id;
		@JsonName("name")
		public String name;
		@JsonName("leaveMsg")
		public boolean leaveMsg;
		@JsonName("serverTip")
		public String serverTip;
		@JsonName("offlineTip")
		public String offlineTip;
		@JsonName("venderId")
		public int venderId;
		@JsonName("waiterSeq")
		public String waiterSeq;
		@JsonName("consultFree")
		public boolean consultFree;
		@JsonName("welcomes")
		public String welcomes;
		@JsonName("serveBeginTime")
        public String serveBeginTime;
		@JsonName("serveEndTime")
        public String serveEndTime;
	}
	public static class Waiter implements Serializable {


		/**
		 * Has the same serialVersionUID value as IepRequestService.Waiter, but here id is a long,
		 * not a String.
		 */
		private static final long serialVersionUID = -2361985104127154805L;
		@JsonName("userName")
		public String userName;
		@JsonName("id")
		public long id;
		@JsonName("groupId")
		public int groupId;
		@Override
		public String toString() {
			return "Waiter [userName=" + userName + ", id="
					+ id + ", groupId=" + groupId + "]";
		}
	}
	
}
