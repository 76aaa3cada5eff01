/*
 * Names every type string the chat socket uses and maps each string to the message class that
 * handles it. The up and down maps are separate because the same string can mean different classes
 * by direction: "chat_message" gives TcpUpAsk in msgUpTypeClsMap and TcpDownAnswer in
 * msgDownTypeClsMap. iepMsgTypeClsMap does the same for the IEP_ method names, whose classes
 * extend IepBaseMessage rather than BaseMessage. All three maps are built once in the static
 * initializer. A lookup of an unregistered string through HashMap.get returns null.
 */
package com.jd.mobiledd.sdk.message;

import com.jd.mobiledd.sdk.message.iep.receive.IepGetForm;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetHistory;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;
import com.jd.mobiledd.sdk.message.iep.receive.IepLoginToken;
import com.jd.mobiledd.sdk.message.iep.receive.IepOrderList;
import com.jd.mobiledd.sdk.message.iep.receive.IepRecent;
import com.jd.mobiledd.sdk.message.iep.receive.IepUserInfo;
import com.jd.mobiledd.sdk.message.iep.receive.IepWaiterInfo;
import com.jd.mobiledd.sdk.message.receive.TcpDownAck;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.message.receive.TcpDownAuth;
import com.jd.mobiledd.sdk.message.receive.TcpDownChatError;
import com.jd.mobiledd.sdk.message.receive.TcpDownChatEvaluate;
import com.jd.mobiledd.sdk.message.receive.TcpDownChatGuide;
import com.jd.mobiledd.sdk.message.receive.TcpDownChatInviteEvaluate;
import com.jd.mobiledd.sdk.message.receive.TcpDownChatInviteEvaluateLabel;
import com.jd.mobiledd.sdk.message.receive.TcpDownChatMessageResult;
import com.jd.mobiledd.sdk.message.receive.TcpDownChatSessionLog;
import com.jd.mobiledd.sdk.message.receive.TcpDownChatVenderInfo;
import com.jd.mobiledd.sdk.message.receive.TcpDownCheckAid;
import com.jd.mobiledd.sdk.message.receive.TcpDownFailure;
import com.jd.mobiledd.sdk.message.receive.TcpDownHeartbeat;
import com.jd.mobiledd.sdk.message.receive.TcpDownSystemInfo;
import com.jd.mobiledd.sdk.message.receive.TcpDownWaiterStatus;
import com.jd.mobiledd.sdk.message.receive.TcpDownWaiterSwitch;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.message.request.TcpUpAuth;
import com.jd.mobiledd.sdk.message.request.TcpUpChatEvaluate;
import com.jd.mobiledd.sdk.message.request.TcpUpChatEvaluateLabel;
import com.jd.mobiledd.sdk.message.request.TcpUpChatSessionLog;
import com.jd.mobiledd.sdk.message.request.TcpUpChatVenderInfo;
import com.jd.mobiledd.sdk.message.request.TcpUpCheckAid;
import com.jd.mobiledd.sdk.message.request.TcpUpHeartbeat;
import com.jd.mobiledd.sdk.message.request.TcpUpWaiterStatus;

import java.util.HashMap;

/**
 * 消息类 定义
 */
public class MessageType {

	//--------------------------------------------------------------------------
	//上行消息
	
	/** 对话消息 */
	public final static String MESSAGE_UP_ASK = "chat_message";
	
	/** 对话消息确认  */
	public final static String MESSAGE_UP_CONFIRM = "msg_receive_ack";
	
	/** 已读消息确认 */
	public final static String MESSAGE_UP_READ_ACK = "msg_read_ack";
	
	/** 已读消息确认，要求全部重新读取 */
	public final static String MESSAGE_UP_READ_ALL_ACK = "read_all_msg";
	
	/** 鉴权  */
	public final static String MESSAGE_UP_AUTH = "auth";
	
	/** 顾客保证在线  */
	public final static String MESSAGE_UP_HEARTBEAT = "client_heartbeat";
	
	/** 询问有可用客服  */
	public final static String MESSAGE_UP_WAITER_SATUS = "chat_has_waiter_online";
	
	/** 上报顾客所来自商家信息  */
	public final static String MESSAGE_UP_CHAT_VENDER_INFO = "chat_vender_info";
	
	/** 上报需要评价的aid  */
	public final static String MESSAGE_UP_CHECK_AID = "check_aid";
	
	/** 对评价的提交  */
	public final static String MESSAGE_UP_EVALUATE = "chat_evaluate";
	
	
	/** { "uid":"xxxxx", "type":"up", "aid":"", "pin":"", "data":"session id" } */
	public final static String MESSAGE_UP_CHAT_SESSION_LOG = "chat_session_log";
	
	/** 用户主动清除消息提醒
	 * 	{
	 * 		'uid':'xxxxx',
	 * 		'type':'up',
	 * 		'aid':"",
	 * 		'pin':'',
	 * 		'sessionId':'',
	 * 		'timestamp':'',
	 * 		'data':[{'msgid':'xxxx1','from':'xxxxx'},{'msgid':'xxxx2','from':'xxxxx'},...]
	 * 	}
	 */
	public final static String MESSAGE_UP_READ_VENDER_MSG = "read_vender_msg";
	
	/** 正常离线 */
	public final static String MESSAGE_UP_OFFINE = "out";
	
	
	/**上行对话消息，评价标签*/
	public static final String MESSAGE_UP_CHAT_EVALUATE_LABEL = "evaluate_label";
	
	//--------------------------------------------------------------------------
	//下行消息
	
	/** 对话响应消息 */
	public final static String MESSAGE_DOWN_ANSWER = "chat_message";
	
	/** 对话确认 */
	public final static String MESSAGE_DOWN_ACK = "ack";
	
	/** 鉴权相应 */
	public final static String MESSAGE_DOWN_AUTH = "auth_result";
	
	/** 顾客保证在线 */
	public final static String MESSAGE_DOWN_HEARTBEAT = "client_heartbeat";
	
	/** 询问有可用客服 */
	public final static String MESSAGE_DOWN_WAITER_SATUS = "chat_has_waiter_online";
	
	/** 上报顾客所来自商家信息 */
	public final static String MESSAGE_DOWN_CHAT_VENDER_INFO = "chat_vender_info";
	
	/** 上报需要评价的aid */
	public final static String MESSAGE_DOWN_CHECK_AID = "check_aid";
	
	/** 转接客服通知 */
	public final static String MESSAGE_DOWN_WAITER_SWITCH = "chat_transfer_notice";
	
	/** 邀请评价 */
	public final static String MESSAGE_DOWN_CHAT_INVITE_EVALUATE = "chat_invite_evaluate";
	
	/** 邀请评价标签 */
	public final static String MESSAGE_DOWN_CHAT_EVALUATE_LABEL = "evaluate_label";
	
	/** 对评价的提交反馈 */
	public final static String MESSAGE_DOWN_EVALUATE = "chat_evaluate";
	
	/**{ "uid":"xxxxx", "type":"down", "aid":"", "pin":"", "data":{"session id":"","pin":"","vender":"","settings":""} } */
	public final static String MESSAGE_DOWN_CHAT_SESSION_LOG = "chat_session_log";
	
	/** 下行对话消息 */
	public final static String MESSAGE_DOWN_CHAT_MESSAGE_RESULT = "chat_message_result";
	
	/** 欢迎/结束语 */
	public final static String MESSAGE_DOWN_CHAT_GUIDE = "chat_guide";
	
	/** 错误消息 */
	public final static String MESSAGE_DOWN_CHATERROR = "server_msg";
	
	/** 失败消息 */
	public final static String MESSAGE_DOWN_FAILURE = "failure";
	
	/** 系统消息 */
	public final static String MESSAGE_DOWN_SYSTEM_INFO = "sys_msg";
	
	//--------------------------------------------------------------------------
	
	/** 上行消息 */
	public static HashMap<String,Class<? extends BaseMessage>> msgUpTypeClsMap;
	
	/** 下行消息 */
	public static HashMap<String,Class<? extends BaseMessage>> msgDownTypeClsMap;
	
	/** 获取vender信息 */
	public static final String IEP_WAITER_INFO = "vender.getVender";
	
	/** 订单接口 */
	public static final String IEP_ORDER_LIST = "order.getOrderByPage";
	
	/** 商品接口 */
	public static final String IEP_GET_PRODUCT = "product.getProduct2";
	
	/** 表单接口 */
	public static final String IEP_GET_FORM = "get.form";
	
	/** 得到历史记录接口 */
	public static final String IEP_GET_HISTORY = "chatlogs";
	
	/** 得到用户信息接口 */
	public static final String IEP_USER_INFO = "user.byPin";
	
	/** 获取最近浏览商品接口 */
	public static final String IEP_RECENT = "product.browseProducts";
	
	/** 登录获取token接口 */
	public static final String IEP_LOGIN_TOKEN = "login.token";
	
	
	/**
	 * Keys are the eight IEP_ constants above and values are IepBaseMessage subclasses, so this
	 * map cannot hold classes from the two TCP maps. The field is public, static and not final, so
	 * it can be reassigned or changed after class initialization.
	 */
	public static HashMap<String,Class<? extends IepBaseMessage>> iepMsgTypeClsMap;
	
	static {
		// The JVM runs this initializer once, and its writes are visible to any thread that later
		// reads these fields. Reading one of the String constants alone does not run it, because
		// they are compile-time constants and are inlined at their use sites.
		msgUpTypeClsMap = new HashMap<String, Class<? extends BaseMessage>>();
		msgDownTypeClsMap = new HashMap<String, Class<? extends BaseMessage>>();
		
		// up
		msgUpTypeClsMap.put(MESSAGE_UP_ASK, TcpUpAsk.class);
		// The up map gets nine entries. msg_receive_ack, msg_read_ack, read_all_msg,
		// read_vender_msg and out have constants but no entry, so a lookup of any of them here
		// yields null.
		msgUpTypeClsMap.put(MESSAGE_UP_AUTH, TcpUpAuth.class);
		msgUpTypeClsMap.put(MESSAGE_UP_HEARTBEAT, TcpUpHeartbeat.class);
		msgUpTypeClsMap.put(MESSAGE_UP_WAITER_SATUS, TcpUpWaiterStatus.class);
		msgUpTypeClsMap.put(MESSAGE_UP_CHAT_VENDER_INFO, TcpUpChatVenderInfo.class);
		msgUpTypeClsMap.put(MESSAGE_UP_CHECK_AID, TcpUpCheckAid.class);
		msgUpTypeClsMap.put(MESSAGE_UP_EVALUATE, TcpUpChatEvaluate.class);
		msgUpTypeClsMap.put(MESSAGE_UP_CHAT_SESSION_LOG, TcpUpChatSessionLog.class);
		// "evaluate_label" is also a down key, mapped there to TcpDownChatInviteEvaluateLabel.
		// Which class is used depends only on the map that is consulted.
		msgUpTypeClsMap.put(MESSAGE_UP_CHAT_EVALUATE_LABEL, TcpUpChatEvaluateLabel.class);
		
		// down
		msgDownTypeClsMap.put(MESSAGE_DOWN_ANSWER, TcpDownAnswer.class);
		// The down map gets seventeen entries, all with distinct keys. HashMap.put on a key that
		// is already present silently replaces the earlier class, so any new type string must be
		// checked against the existing ones.
		msgDownTypeClsMap.put(MESSAGE_DOWN_AUTH, TcpDownAuth.class);
		// The constant's name suggests "chat error", but its wire string is "server_msg". Lookups
		// go by that string.
		msgDownTypeClsMap.put(MESSAGE_DOWN_CHATERROR, TcpDownChatError.class);
		msgDownTypeClsMap.put(MESSAGE_DOWN_HEARTBEAT, TcpDownHeartbeat.class);
		msgDownTypeClsMap.put(MESSAGE_DOWN_WAITER_SATUS, TcpDownWaiterStatus.class);
		msgDownTypeClsMap.put(MESSAGE_DOWN_WAITER_SWITCH, TcpDownWaiterSwitch.class);
		msgDownTypeClsMap.put(MESSAGE_DOWN_CHAT_VENDER_INFO, TcpDownChatVenderInfo.class);
		msgDownTypeClsMap.put(MESSAGE_DOWN_CHECK_AID, TcpDownCheckAid.class);
		msgDownTypeClsMap.put(MESSAGE_DOWN_CHAT_INVITE_EVALUATE, TcpDownChatInviteEvaluate.class);
		// "ack" exists only in this direction. There is no up constant or up class for it.
		msgDownTypeClsMap.put(MESSAGE_DOWN_ACK, TcpDownAck.class);
		msgDownTypeClsMap.put(MESSAGE_DOWN_EVALUATE, TcpDownChatEvaluate.class);
		msgDownTypeClsMap.put(MESSAGE_DOWN_CHAT_SESSION_LOG, TcpDownChatSessionLog.class);
		msgDownTypeClsMap.put(MESSAGE_DOWN_CHAT_MESSAGE_RESULT, TcpDownChatMessageResult.class);
		msgDownTypeClsMap.put(MESSAGE_DOWN_CHAT_GUIDE, TcpDownChatGuide.class);
		msgDownTypeClsMap.put(MESSAGE_DOWN_FAILURE, TcpDownFailure.class);
		msgDownTypeClsMap.put(MESSAGE_DOWN_SYSTEM_INFO, TcpDownSystemInfo.class);
		// The invite to evaluate and its label arrive under two different strings,
		// "chat_invite_evaluate" and "evaluate_label", and each gets its own class.
		msgDownTypeClsMap.put(MESSAGE_DOWN_CHAT_EVALUATE_LABEL, TcpDownChatInviteEvaluateLabel.class);
		
		// This map is created after both TCP maps but in the same initializer, so all three are
		// complete before the class finishes initializing.
		iepMsgTypeClsMap = new HashMap<String, Class<? extends IepBaseMessage>>();
		
		iepMsgTypeClsMap.put(IEP_WAITER_INFO, IepWaiterInfo.class);
		iepMsgTypeClsMap.put(IEP_ORDER_LIST, IepOrderList.class);
		iepMsgTypeClsMap.put(IEP_GET_PRODUCT, IepGetProduct.class);
		iepMsgTypeClsMap.put(IEP_GET_HISTORY, IepGetHistory.class);
		iepMsgTypeClsMap.put(IEP_USER_INFO, IepUserInfo.class);
		iepMsgTypeClsMap.put(IEP_RECENT, IepRecent.class);
		iepMsgTypeClsMap.put(IEP_LOGIN_TOKEN, IepLoginToken.class);
		// HashMap does not keep insertion order. The order of these puts therefore affects neither
		// lookups nor iteration.
		iepMsgTypeClsMap.put(IEP_GET_FORM, IepGetForm.class);
		
	}
}
