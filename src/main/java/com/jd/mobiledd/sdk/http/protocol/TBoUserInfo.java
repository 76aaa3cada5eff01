package com.jd.mobiledd.sdk.http.protocol;

import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;

import java.lang.reflect.Type;

/**
 * 获取用户信息请求node
 *
 */
public class TBoUserInfo extends HttpTaskRunner {
	
	/**
	 * request路径常量路径
	 */
	private static final String REQUEST_USER_URL = "/request.do?";
	
	/**
	 * appId
	 */
	public String appId;
	
	/**
	 * 用于sso登录的token
	 */
	public String _token_;
	
	/**
	 * 用于sso登录的pin
	 */
	public String _pin_;
	
	/**
	 * 客户端类型
	 */
	public String clientType;
	
	/**
	 * 用户pin
	 */
	public String pin;

	public TBoUserInfo(Type type) {
		super(type);
		mUrl = "https://soa.chat.example/request.do?";
		mMethod = "GET";
	}

	@Override
	public void putBodies() {

	}

	/**
	 * Shares the request.do URL with other requests; ptype "user.byPin" is what sets this one
	 * apart. No paging here, and clientType is always the literal "android".
	 */
	@Override
	public void putUrlSubjoins() {
		putUrlSubjoin("ptype", "user.byPin");
		putUrlSubjoin("appId", appId);
		putUrlSubjoin("_token_", _token_);
		putUrlSubjoin("_pin_", _pin_);
		putUrlSubjoin("clientType", "android");
		putUrlSubjoin("pin", pin);
	}
}
