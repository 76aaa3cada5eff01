/*
 * Builds a GET to a fixed host that asks for a login token for a device and user. putUrlSubjoins
 * copies every field as a query pair, clientType included, so the caller must fill them before the
 * request runs; isEncryption is handed on unchanged to HttpTaskRunner.
 */
package com.jd.mobiledd.sdk.http.protocol;

import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;

import java.lang.reflect.Type;

/**
 * 获取安全码请求node
 *
 */
public class TBoLoginToken extends HttpTaskRunner {

	/**
	 * API版本
	 */
	public int apiVersion;
	
	/**
	 * request参数
	 */
	public String callback;
	
	/**
	 * 设备序列号
	 */
	public String deviceNumber;
	
	/**
	 * pin码
	 */
	public String pin;
	
	/**
	 * 客户端类型
	 */
	public String clientType;
	
	/**
	 * 当前版本号
	 */
	public String clientVersion;
	
	/**
	 * 产品id
	 */
	public String productId;
	
	/**
	 * APPID
	 */
	public String appID;
	
    
	public TBoLoginToken(Type type, boolean isEncryption) {
		super(type, isEncryption);
		mUrl = "https://app.chat.example/loginToken/get.do?";
		mMethod = "GET";
	}

	@Override
	public void putBodies() {
	}

	@Override
	public void putUrlSubjoins() {
		// apiVersion is an int, so it goes out as 0 when never set.
		putUrlSubjoin("apiVersion", apiVersion);
		putUrlSubjoin("callback", callback);
		putUrlSubjoin("deviceNumber", deviceNumber);
		putUrlSubjoin("pin", pin);
		putUrlSubjoin("clientType", clientType);
		putUrlSubjoin("clientVersion", clientVersion);
		putUrlSubjoin("productId", productId);
		putUrlSubjoin("appID", appID);
	}
}
