package com.jd.mobiledd.sdk.http.protocol;

import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;

import java.lang.reflect.Type;

/**
 * 获取客服信息的HttpTaskRunner
 *
 */
public class TBoWaiterInfo extends HttpTaskRunner {
	
	/**
	 * request路径常量路径
	 */
	private static final String REQUEST_WAITER_URL = "/request.do?";
	
	/**
	 * appId
	 */
	public String mAppId;
	
	/**
	 * 用于sso登录的token
	 */
	public String mToken;
	
	/**
	 * 用于sso登录的pin
	 */
	public String mPin;
	
	/**
	 * 客户端类型
	 */
	public String mClientType;
	
	/**
	 * 商家id
	 */
	public String mVenderId;

	public TBoWaiterInfo(Type type) {
		super(type);
		mUrl = "https://soa.chat.example/request.do?";
		mMethod = "GET";
	}

	@Override
	public void putBodies() {

	}

	/**
	 * ptype "vender.getVender" sets this apart from the other request.do calls. venderId comes
	 * from mVenderId; clientType is always "android", never mClientType.
	 */
	@Override
	public void putUrlSubjoins() {
		putUrlSubjoin("ptype", "vender.getVender");
		putUrlSubjoin("appId", mAppId);
		putUrlSubjoin("_token_", mToken);
		putUrlSubjoin("_pin_", mPin);
		putUrlSubjoin("clientType", "android");
		putUrlSubjoin("venderId", mVenderId);
	}
}
