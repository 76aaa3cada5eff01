/*
 * Holds a serializable status record built from a result code, a text message and an optional map
 * of extra data. The integer constants cover login results, user actions and network state, and
 * any of them can be stored in code. Only code, msg and dataMap appear in toString.
 */
package com.jd.mobiledd.sdk.message;

import java.io.Serializable;
import java.util.HashMap;

public class LocalMessage implements Serializable{

	public static final int DO_RELOGIN = 1000;

	private static final long serialVersionUID = 1L;

	public long _id;
	public int msg_status;
	/**
	 * 登录成功<br>
	 * 登录失败 用户名或者密码错误<br>
	 * 登录失败 连接超时<br>
	 * 登录失败 请求服务器信息错误<br>
	 * 登录失败 暂时没有服务器能够连接<br>
	 * 认证管理出错 socket断开<br>
	 */
	public static final int LOGIN_SUCCESS = 200, LOGIN_FAILED_PIN_OR_PWD_WRONG = 201, LOGIN_FAILED_TIME_OUT = 202, REQUEST_SERVER_INFO_ERROR = 203, NO_SERVER_TO_CONNECT = 205, THE_SOCKET_CLOSED = 204, LOGIN_ACTION = 1, CANCEL_LOGIN_ACTION = 2, LOGOUT_ACTION = 3, ON_LINE_INTERUPT = 208, OTHER_PLACE_LOGIN = 209, NETWORK_AVAILABLE = 500, NETWORK_UNAVAILABLE = 501, NETWORK_SLOW = 210;

	/**
	 * Starts at -1, which matches none of the constants above, so an unset code can be told apart
	 * from a real result.
	 */
	public int code = -1;
	public String msg = null;

	public String pin = null, pwd = null,msgid=null;
	
	public HashMap<String, Object> dataMap = null;

	public LocalMessage() {
		super();
	}

	public LocalMessage(int code, String msg, HashMap<String, Object> dataMap) {
		super();
		this.code = code;
		this.msg = msg;
		this.dataMap = dataMap;
	}

	@Override
	public String toString() {
		return "LocalMessage [code=" + code + ", msg=" + msg + ", dataMap=" + dataMap + "]";
	}
}
