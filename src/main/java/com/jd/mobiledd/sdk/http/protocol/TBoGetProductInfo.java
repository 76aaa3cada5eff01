package com.jd.mobiledd.sdk.http.protocol;

import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;

import java.lang.reflect.Type;

/**
 * 获取商品详情的HttpTaskRunner
 *
 */
public class TBoGetProductInfo extends HttpTaskRunner {
	
	/**
	 * 商品pid
	 */
	public long mPid;
	
	/**
	 * 用户拿到的app,token,pin值
	 */
	public String mAppId;
	public String mToken;
	public String mPin;
	public String mClientType;
	public TBoGetProductInfo(Type type) {
		super(type);
		mUrl = "https://soa.chat.example/request.do?";
		mMethod = "GET";
	}

	@Override
	public void putBodies() {
		
	}

	/**
	 * Same URL as several other request classes; the ptype value is what sets this one apart.
	 * clientType is always "android", and mPid is sent as 0 if unset.
	 */
	@Override
	public void putUrlSubjoins() {
		putUrlSubjoin("appId", mAppId);
		putUrlSubjoin("_token_", mToken);
		putUrlSubjoin("_pin_", mPin);
		putUrlSubjoin("clientType", "android");
		putUrlSubjoin("pid", mPid);
		putUrlSubjoin("ptype", "product.getProduct2");
	}

}
