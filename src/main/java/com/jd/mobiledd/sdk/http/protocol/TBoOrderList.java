package com.jd.mobiledd.sdk.http.protocol;

import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;

import java.lang.reflect.Type;

/**
 * 获取历史订单请求node
 *
 */
public class TBoOrderList extends HttpTaskRunner {
	
	/**
	 * request路径常量路径
	 */
	private static final String REQUEST_ORDER_URL = "/request.do?";
	
	/**
	 * appID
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

	public TBoOrderList(Type type) {
		super(type);
		mUrl = "https://soa.chat.example/request.do?";
		mMethod = "GET";
	}

	@Override
	public void putBodies() {

	}

	/**
	 * Shares the request.do URL with other request classes; ptype "order.getOrderByPage" is what
	 * sets this request apart. clientType is always "android". page and pageSize default to 0.
	 */
	@Override
	public void putUrlSubjoins() {
		putUrlSubjoin("ptype", "order.getOrderByPage");
		putUrlSubjoin("appId", appId);
		putUrlSubjoin("_token_", _token_);
		putUrlSubjoin("_pin_", _pin_);
		putUrlSubjoin("clientType", "android");
		putUrlSubjoin("pin", pin);
		putUrlSubjoin("page", page);
		putUrlSubjoin("pageSize", pageSize);
	}
}
