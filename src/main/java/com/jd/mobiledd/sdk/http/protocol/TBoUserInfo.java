/*
 * Looks up a user's profile by pin on the shared request endpoint with ptype user.byPin and parses
 * the reply into an IepUserInfo. The caller sets appId, the sso token and pin, and the user pin
 * before building; parseData then records where the avatar image is cached locally.
 */
package com.jd.mobiledd.sdk.http.protocol;

import com.jd.mobiledd.sdk.config.ApiConfig;
import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.json.lowjson.JavaBeanFactory;
import com.jd.mobiledd.sdk.message.iep.receive.IepUserInfo;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.StorageUtils;

import org.json.JSONException;

/**
 * 获取用户信息请求node
 *
 */
public class TBoUserInfo extends TBaseProtocol {

	public IepUserInfo mIepUserInfo;
	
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

	public TBoUserInfo() {
		mUrl = ApiConfig.baseUrl + REQUEST_USER_URL;
		mMethod = "GET";
		ptype = "user.byPin";
	}

	@Override
	public void putBodys() {

	}

	@Override
	public void putUrlSubjoins() {
		super.putUrlSubjoins();
		putUrlSubjoin("appId", appId);
		putUrlSubjoin("_token_", _token_);
		putUrlSubjoin("_pin_", _pin_);
		// The clientType field is not read; this literal is always sent.
		putUrlSubjoin("clientType", "android");
		putUrlSubjoin("pin", pin);
	}

	@Override
	public void parseData(JSONObjectProxy json) throws JSONException {
		Logger.d("TBoUserInfo", "parseData--->" + json);
		mIepUserInfo = JavaBeanFactory.parseJSON2Object(json, IepUserInfo.class);
		// avatarLocal is set only when both the result and its body exist, computed from the
		// avatar value.
		if (mIepUserInfo != null && mIepUserInfo.body != null) {
			mIepUserInfo.body.avatarLocal = StorageUtils.getImageCachePath(mIepUserInfo.body.avatar);
		}
	}
}
