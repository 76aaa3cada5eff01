package com.jd.mobiledd.sdk.message;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.message.TcpChatMessageBody.ChatInfo;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.message.request.TcpUpChatEvaluateLabel;
import com.jd.mobiledd.sdk.message.request.TcpUpChatVenderInfo;
import com.jd.mobiledd.sdk.message.request.TcpUpReadAck;
import com.jd.mobiledd.sdk.message.request.TcpUpReadAllAck;
import com.jd.mobiledd.sdk.message.request.TcpUpReadVenderMsg;
import com.jd.mobiledd.sdk.message.request.TcpUpWaiterStatus;
import com.jd.mobiledd.sdk.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

/**
 * 消息构造工厂
 */
public final class MessageFactory {

	/***
	 * 将字符串转化为下行消息
	 * @param strMsg 下行消息字符串
	 * @return 消息实体，类型未登记时为null
	 * @throws Exception 异常
	 */
	public static BaseMessage parseDownMessage(String strMsg) throws Exception {
		
		// The string is parsed twice. The first pass reads it as BaseMessage only to get "type",
		// and the second reads the whole string again as the class registered for that type in
		// MessageType.msgDownTypeClsMap. Parse exceptions from JsonUtils reach the caller.
		BaseMessage message = (BaseMessage) JsonUtils.getInstance().fromJson(strMsg, BaseMessage.class);
		if (message != null) {
			@SuppressWarnings("unchecked")
			Class<BaseMessage> msgbCls = (Class<BaseMessage>) MessageType.msgDownTypeClsMap.get(message.type);
	
			// An unregistered or missing type yields null even though the first parse succeeded.
			// If the typed parse gives null, the generic BaseMessage from the first pass is
			// returned instead.
			if (msgbCls != null) {
			    BaseMessage msg = (BaseMessage) JsonUtils.getInstance().fromJson(strMsg, msgbCls);
				if (msg != null) {
					message = msg;
				}
			} else {
				// 未登记的下行消息类型
				message = null;
			}
		}
		return message;
	}
	
	/**
	 * 构建上行消息 完整版
	 */
	public static BaseMessage buildUpAskFull(int duration, String msgtype, String content,
			String url, String style, String groupId, String venderId,
			String pid, String orderId, String entry, String uid, String title,
			String image, String desc) {

		ChatInfo chatinfo = new ChatInfo(groupId, venderId, pid, orderId, entry);
		TcpChatMessageBody body = new TcpChatMessageBody(msgtype, content, url, style, duration, chatinfo, title, image, desc);
		// The aid and pin are read from the UserSession singleton at build time, and every call
		// gets a fresh message id.
		TcpUpAsk upAsk = new TcpUpAsk(generateMessageId(), UserSession.getInstance().aid,UserSession.getInstance().pin,null,body,uid);
		return upAsk;
	}
	
	/**
	 * 构建上行消息 一般
	 */
	public static BaseMessage buildUpAsk(int duration, String msgtype,
			String url, String groupId, String venderId, String pid,
			String orderId, String entry, String msgId, String uid) {

		ChatInfo chatinfo = new ChatInfo(groupId, venderId, pid, orderId, entry);
		TcpChatMessageBody body = new TcpChatMessageBody(msgtype, null, url, null, duration, chatinfo, null, null, null);
		// Unlike buildUpAskFull, the message id comes from the caller, and content, style, title,
		// image and desc are sent as null.
		TcpUpAsk upAsk = new TcpUpAsk(msgId,UserSession.getInstance().aid,UserSession.getInstance().pin, null,body,uid);
		return upAsk;
	}
	
	/**
	 * 构建下行消息
	 */
	public static BaseMessage buildDownAnswer(String type, String content, String url,String venderId) {

		ChatInfo chatinfo = new ChatInfo(null, venderId, null, null, null);
		TcpChatMessageBody body = new TcpChatMessageBody(type, content, url, null, 0, chatinfo, null, null, null);
		TcpDownAnswer answer = new TcpDownAnswer(generateMessageId(), UserSession.getInstance().aid, null,UserSession.getInstance().pin, 0L, body);
		return answer;
	}
	
	/**
	 * 自动生成messageid
	 * uuid
	 * @return 去掉连字符的uuid
	 */
	public static String generateMessageId() {
		// A random UUID such as 123e4567-e89b-12d3-a456-426614174000 becomes the 32-character id
		// 123e4567e89b12d3a456426614174000.
		return UUID.randomUUID().toString().replace("-","");
	}
	
	/**
	 * 询问客服状态，客服账号为空时返回null
	 * @param waiterName 查询客服账号
	 * @param status 客服状态
	 */
	public static BaseMessage buildWaiterStatus(String waiterName, String status) {
		TcpUpWaiterStatus waiterStatus = null;
		// TextUtils.isEmpty covers both null and "", so either one returns null instead of a
		// message. Status is passed through without any check.
		if (!TextUtils.isEmpty(waiterName)) {
			TcpUpWaiterStatus.Body body = new TcpUpWaiterStatus.Body(waiterName,status);
			ArrayList<TcpUpWaiterStatus.Body> tudata = new ArrayList<TcpUpWaiterStatus.Body>();
			tudata.add(body);
			waiterStatus = new TcpUpWaiterStatus(generateMessageId(), UserSession.getInstance().aid,UserSession.getInstance().pin,tudata);
		}
		return waiterStatus;
	}
	
	public static BaseMessage buildWaiterStatusMap(HashMap<String,String> map) {
		TcpUpWaiterStatus waiterStatus = null;
		
		// An empty map returns null and a null map throws. Each key becomes a waiter name and its
		// value the status, in HashMap iteration order rather than insertion order.
		if (map.size() > 0) {
			ArrayList<TcpUpWaiterStatus.Body> bodys = new ArrayList<TcpUpWaiterStatus.Body>();
			Iterator<Entry<String, String>> iter = map.entrySet().iterator();
			while (iter.hasNext()) {
			     @SuppressWarnings("rawtypes")
				Map.Entry entry = (Map.Entry) iter.next();
			     String key = (String)entry.getKey();
			     String val = (String)entry.getValue();
			     TcpUpWaiterStatus.Body body = new TcpUpWaiterStatus.Body(key, val);
			     bodys.add(body);
			}
			waiterStatus = new TcpUpWaiterStatus(generateMessageId(), UserSession.getInstance().aid,UserSession.getInstance().pin, bodys);
		}
			
		return waiterStatus;
	}
	
	/**
	 * 批量确认
	 * <pre>{@code
	 * {
	 * 	"uid":"xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx",
	 * 	"type":"up",
	 * 	"aid":"xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx",
	 * 	"pin":"xxxxxxxx",
	 * 	"data":[
	 * 		{
	 * 			"msgid":"xxxx1",
	 *			"from":"xxxx1",
	 *			"app":"plus"
	 *		},
	 *		{
	 *			"msgid":"xxxx2",
	 *			"from":"xxxx2",
	 *			"app":"plus"
	 *		}
	 *	]
	 * }
	 * }</pre>
	 */
	public static BaseMessage buildReadAck(ArrayList<BaseMessage> list, String uid) {
		
		ArrayList<TcpUpReadAck.Body> lst = new ArrayList<TcpUpReadAck.Body>();
		
		// An empty list still produces an acknowledgement with an empty data array. Every message
		// needs a non-null from, or reading its pin and app throws NullPointerException.
		if (list.size() > 0) {
			for (BaseMessage msg : list) {
				lst.add(new TcpUpReadAck.Body(msg.from.pin, msg.mid, msg.from.app));
			}
		}
		
		return new TcpUpReadAck(generateMessageId(), UserSession.getInstance().aid,UserSession.getInstance().pin,uid, 0L, lst);
	}
	
	/**
	 * 用户主动清除消息提醒
	 * {
	 * 	'uid':'xxxxx', 
	 * 	'type':'up', 
	 * 	'aid':"", 
	 * 	'pin':'', 
	 * 	'sessionId':'', 
	 * 	'timestamp':'', 
	 * 	'data':[
	 * 	{'msgid':'xxxx1','from':'xxxxx'},
	 * 	{'msgid':'xxxx2','from':'xxxxx'},
	 * 	...]
	 * }
	 */
	public static BaseMessage buildReadVenderMsg(ArrayList<String> list, String uid) {
		
		ArrayList<TcpUpReadVenderMsg.Body> lst = new ArrayList<TcpUpReadVenderMsg.Body>();
		
		// Each string becomes one data entry. An empty list still yields a message with empty
		// data.
		if (list.size() > 0) {
			for (String msg : list) {
				lst.add(new TcpUpReadVenderMsg.Body(msg));
			}
		}
		
		return new TcpUpReadVenderMsg(generateMessageId(), UserSession.getInstance().aid,UserSession.getInstance().pin,uid, 0L, lst);
	}
	
	/**
	 * 全部确认
	 * { 
	 * 	"uid":"xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", 
	 * 	"type":"up", 
	 * 	"aid":"xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", 
	 * 	"fromApp":"plus" 
	 * }
	 */
	public static BaseMessage buildReadAllAck(String uid) {
		// Unlike the other read acknowledgements, no pin is passed here.
		return new TcpUpReadAllAck(generateMessageId(), UserSession.getInstance().aid, uid);
	}
	
	/**
	 * 上报商家信息
	 * {"uid":"xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", "type":"up", "aid":"", "data":[{"venderId":"xxxxx","venderName":"name","venderLogo":"xxxxxx","venderUrl":"xxxxxx","venderShortName":"short","venderDesc":"desc"}]}
	 */
	public static BaseMessage buildVenderInfo(String aid, String venderId, String venderName, String venderLogo,
			String venderUrl, String venderDesc) {
		// The short-name slot is always sent as null.
		TcpUpChatVenderInfo.Body body = new TcpUpChatVenderInfo.Body(venderId, venderName, venderLogo, venderUrl, null, venderDesc);
		
		return new TcpUpChatVenderInfo(generateMessageId(), aid,body);
	}
	
	/**
	 * 对话消息评价标签
	 * {"uid":"xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", "type":"up", "aid":"test", "pin":"", "sessionId":"","data":[{"venderId":"xxxxx","label":"名称","labelId":"标签Id","note":"xxxxxx"}]}
	 */
	public static BaseMessage buildEvaluateLabel(String aid, String sessionId, String labelId, String note) {
		TcpUpChatEvaluateLabel.Body body = new TcpUpChatEvaluateLabel.Body(labelId, null, note);
		
		// The aid comes from the caller here rather than from UserSession.
		return new TcpUpChatEvaluateLabel(generateMessageId(), aid,sessionId,body);
	}
}
