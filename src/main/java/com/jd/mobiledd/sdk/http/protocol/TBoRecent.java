package com.jd.mobiledd.sdk.http.protocol;

import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;

import java.lang.reflect.Type;

/**
 * 获取最近浏览请求node
 *
 */
public class TBoRecent extends HttpTaskRunner {
	
	/**
	 * request路径常量路径
	 */
	private static final String REQUEST_RECENT_URL = "/request.do?";
	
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
	
	/**
	 * 页面
	 */
	public int page;
	
	/**
	 * 页面大小
	 */
	public int pageSize;

	/**
	 * GET with an empty body.
	 */
	public TBoRecent(Type type) {
		super(type);
		mUrl = "https://soa.chat.example/request.do?";
		mMethod = "GET";
	}

	@Override
	public void putBodies() {

	}

	/**
	 * Same URL and parameters as the order list request; only the ptype "product.browseProducts"
	 * differs. clientType is sent as "android" whatever the field holds.
	 */
	@Override
	public void putUrlSubjoins() {
		putUrlSubjoin("ptype", "product.browseProducts");
		putUrlSubjoin("appId", appId);
		putUrlSubjoin("_token_", _token_);
		putUrlSubjoin("_pin_", _pin_);
		putUrlSubjoin("clientType", "android");
		putUrlSubjoin("pin", pin);
		putUrlSubjoin("page", page);
		putUrlSubjoin("pageSize", pageSize);
	}
}
