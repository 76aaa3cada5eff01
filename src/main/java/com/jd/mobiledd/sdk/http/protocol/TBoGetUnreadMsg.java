/*
 * Builds a GET for one user's unread message count on a fixed host instead of ApiConfig.baseUrl.
 * It extends HttpTaskRunner directly, so the only query pairs added here are appId and pin.
 */
package com.jd.mobiledd.sdk.http.protocol;

import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;

import java.lang.reflect.Type;

/**
 * 获取未读消息的HttpTaskRunner
 *
 */
public class TBoGetUnreadMsg extends HttpTaskRunner {

	/**
	 * 用户拿到的app,pin值
	 */
	public String mAppId;
	public String mPin;
    
	public TBoGetUnreadMsg(Type type) {
		super(type);
		mUrl = "https://log.chat.example/log/getUnReadMsgCount.action?";
		mMethod = "GET";
	}

	@Override
	public void putBodies() {
		
	}

	@Override
	public void putUrlSubjoins() {
		putUrlSubjoin("appId", mAppId);
		putUrlSubjoin("pin", mPin);
	}
}
