/*
 * Holds a service-request reply with one "body" object that says whether chat, leave-message or
 * queueing is allowed and gives the session id, queue counts, vendor id, url and nested waiter and
 * group objects. Group describes a group with allocation mode, tips, sequence, shunt flag and
 * welcome text, while Waiter holds a user name, a String id and a group id. Body.toString appends
 * the waiter details only when a waiter is present.
 */
package com.jd.mobiledd.sdk.message.iep.receive;

import com.jd.mobiledd.sdk.json.lowjson.JsonName;
import com.jd.mobiledd.sdk.message.IepBaseMessage;

import java.io.Serializable;

public class IepRequestService extends IepBaseMessage {

	private static final long serialVersionUID = 1L;
	private static final String TAG = IepRequestService.class.getSimpleName();
	@JsonName("body")
	public Body body;
	
	@Override
	public String toString() {
		// Body prints through its own toString, placed between the class label and the inherited
		// code, msg and type.
		return "IepRequestService [body=" + body + ", code="+code+", msg="+msg+", type="+type+"]";
	}
	
	
	public static class Body implements Serializable  {
		private static final long serialVersionUID = 1L;
		@JsonName("venderId")
		public int venderId;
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
			StringBuffer sb = new StringBuffer();
			// venderId and group are not included in this text.
			sb.append("Body [chatCode=" + chatCode + ", canChat=" + canChat
					+ ", leaveMsg=" + leaveMsg + ", lineup=" + lineup
					+ ", name=" + sid + ", lineupType=" + lineupType
					+ ", lineupNo=" + lineupNo + ", waitNo=" + waitNo
					+ ", muid=" + muid + ", url=" + url + "]");
			// A null waiter adds nothing, so the text ends at the closing bracket; otherwise the
			// three waiter fields are appended after it, each label followed directly by its
			// value.
			if (waiter != null) {
				sb.append(",waiter.userName" + waiter.userName+",waiter.id"+waiter.id+",waiter.groupId"+waiter.groupId);
			}
			return sb.toString();
		}

	}
	public static class Group implements Serializable  {

		private static final long serialVersionUID = 1L;
		@JsonName("allocateModel")
		public int allocateModel;
		@JsonName("id")
		public int id;
		@JsonName("name")
		public String name;
		@JsonName("seq")
		public int seq;
		@JsonName("leaveMsg")
		public boolean leaveMsg;
		@JsonName("offlineTip")
		public String offlineTip;
		@JsonName("secondOp")
		public int secondOp;
		@JsonName("serverTip")
		public String serverTip;
		@JsonName("shunt")
		public boolean shunt;
		@JsonName("welcomes")
		public String welcomes;
		@Override
		public String toString() {
			return "Group [allocateModel=" + allocateModel + ", serverTip="
					+ serverTip + ", offlineTip=" + offlineTip + ", id=" + id
					+ ", name=" + name + ", leaveMsg=" + leaveMsg
					+ ", secondOp=" + secondOp + ", seq=" + seq + ", shunt="
					+ shunt + "]";
		}
		
		
	}
	public static class Waiter implements Serializable {


		/**
		 * Has the same serialVersionUID value as IepLinkPop.Waiter; here id is a String, not a
		 * long.
		 */
		private static final long serialVersionUID = -2361985104127154805L;
		@JsonName("userName")
		public String userName;
		@JsonName("id")
		public String id;
		@JsonName("groupId")
		public int groupId;
	}
	
	
}
