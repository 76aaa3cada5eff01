package com.jd.mobiledd.sdk.message;

import android.content.Context;

import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.message.receive.TcpDownAskResult;
import com.jd.mobiledd.sdk.message.receive.TcpDownAuth;
import com.jd.mobiledd.sdk.message.receive.TcpDownChatError;
import com.jd.mobiledd.sdk.message.receive.TcpDownHeartbeat;
import com.jd.mobiledd.sdk.message.receive.TcpDownWaiterStatus;
import com.jd.mobiledd.sdk.message.receive.TcpDownWaiterSwitch;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.message.request.TcpUpAuth;
import com.jd.mobiledd.sdk.message.request.TcpUpGetUserInfo;
import com.jd.mobiledd.sdk.message.request.TcpUpWaiterStatus;
import com.jd.mobiledd.sdk.utils.DeviceInfo;
import com.jd.mobiledd.sdk.utils.Logger;

import java.util.UUID;

/**
 * 消息构造工厂
 */
public final class MessageFactory {

	/**
	 * The service side of every conversation, as the messages name it.
	 */
	private static final String SERVER = "jdserver.com";

	/***
	 * 将字符串转化为下行消息: one line from the socket, parsed by the class of its "type".
	 * @param strMsg 下行消息字符串
	 * @return 消息实体，类型未登记或无法解析时为null
	 */
	public static BaseMessage toSocketMessage(String strMsg) {
		try {
			String type = new BaseMessage().parse(strMsg).type;
			if ("m_auth".equals(type)) {
				return new TcpDownAuth().parse(strMsg);
			} else if ("m_heart_beat".equals(type)) {
				return new TcpDownHeartbeat().parse(strMsg);
			} else if ("m_answer".equals(type) || "m_answer_seller".equals(type)) {
				return new TcpDownAnswer().parse(strMsg);
			} else if ("m_ask_result".equals(type) || "m_ask_seller_result".equals(type)) {
				return new TcpDownAskResult().parse(strMsg);
			} else if ("m_waiter_status".equals(type)) {
				return new TcpDownWaiterStatus().parse(strMsg);
			} else if ("m_waiter_switch".equals(type)) {
				return new TcpDownWaiterSwitch().parse(strMsg);
			} else if ("m_chat_error".equals(type)) {
				return new TcpDownChatError().parse(strMsg);
			}
		} catch (Exception e) {
			Logger.e("MessageFactory", "toSocketMessage() -> " + e.toString());
		}
		return null;
	}

	/**
	 * One line for the socket. Heartbeat, auth and user-info messages use the short form
	 * (toJsonNew), every other message the full header (toJson).
	 */
	public static String toJson(BaseMessage msg) {
		if ("m_heart_beat".equals(msg.type) || "m_auth".equals(msg.type) || "m_c_info".equals(msg.type)) {
			return msg.toJsonNew().toString();
		}
		return msg.toJson().toString();
	}

	/**
	 * The login request: the pin and the token of this device.
	 */
	public static BaseMessage createTcpUpAuthMsg(String pin) {
		return new TcpUpAuth(pin, new TcpUpAuth.Body(DeviceInfo.getDeviceId(ForegroundAppSetting.appContext)));
	}

	/**
	 * Device information, sent once a day after login.
	 */
	public static BaseMessage createTcpUpGetUserInfo(String pin, Context context) {
		return new TcpUpGetUserInfo(pin, new TcpUpGetUserInfo.Body(DeviceInfo.getDeviceId(context), context));
	}

	/**
	 * The receipt for an answer: its msg_id goes back to its sender.
	 */
	public static BaseMessage creatConfirmMsg(BaseMessage answer) {
		return new BaseMessage(answer.msg_id, ForegroundAppSetting.getInstance().userAid,
				ForegroundAppSetting.getInstance().userPin, answer.from, "msg_receive_ack", null);
	}

	/**
	 * A message from the user to a waiter ("jdserver.com" gives m_ask, any other m_ask_seller) in
	 * the current skill group, under a new id.
	 */
	public static BaseMessage createTcpUpAsk(String to, int duration, int kind, String text) {
		return createTcpUpAsk(to, duration, kind, text, creatMsgId());
	}

	/**
	 * As above, keeping the id of the message it replaces (a finished upload, a resend).
	 */
	public static BaseMessage createTcpUpAsk(String to, int duration, int kind, String text, String msgId) {
		ForegroundAppSetting setting = ForegroundAppSetting.getInstance();
		TcpUpAsk.Body body = new TcpUpAsk.Body(setting.state, duration, kind, text, 0);
		// The first argument fills msg_id.
		return new TcpUpAsk(msgId, setting.userAid, setting.userPin, to, body);
	}

	/**
	 * A line shown in the chat as said by the service desk; it is not sent.
	 */
	public static BaseMessage createTcpDownAnswer(int duration, int kind, String text) {
		return createTcpDownAnswerLinPop(duration, kind, text, SERVER);
	}

	/**
	 * A line shown in the chat as said by the given waiter; it is not sent.
	 */
	public static BaseMessage createTcpDownAnswerLinPop(int duration, int kind, String text, String from) {
		ForegroundAppSetting setting = ForegroundAppSetting.getInstance();
		TcpUpAsk.Body body = new TcpUpAsk.Body(setting.state, duration, kind, text, 0);
		// The second argument fills aid.
		return new TcpDownAnswer(creatMsgId(), setting.userAid, from, setting.userPin, body);
	}

	/**
	 * Asks the status of the waiters, their pins joined with '#'.
	 */
	public static BaseMessage creatWaiterStatus(String waiters) {
		ForegroundAppSetting setting = ForegroundAppSetting.getInstance();
		// The first argument fills msg_id and the sixth version.
		return new TcpUpWaiterStatus(creatMsgId(), setting.userAid, setting.userPin, SERVER,
				"m_waiter_status", null, waiters);
	}

	/**
	 * 自动生成messageid
	 * uuid
	 * @return 去掉连字符的uuid
	 */
	public static String creatMsgId() {
		// A random UUID such as 123e4567-e89b-12d3-a456-426614174000 becomes the 32-character id
		// 123e4567e89b12d3a456426614174000.
		return UUID.randomUUID().toString().replace("-","");
	}
}
