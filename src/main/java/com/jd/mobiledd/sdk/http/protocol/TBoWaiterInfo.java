package com.jd.mobiledd.sdk.http.protocol;

import com.jd.mobiledd.sdk.config.ApiConfig;
import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.json.lowjson.JavaBeanFactory;
import com.jd.mobiledd.sdk.message.iep.receive.IepWaiterInfo;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.StorageUtils;

import org.json.JSONException;

/**
 * 获取客服信息的HttpTaskRunner
 *
 */
public class TBoWaiterInfo extends TBaseProtocol {

	public IepWaiterInfo mIepWaiterInfo;

	/**
	 * 客服pin
	 */
	public String waiter;
	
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

	public TBoWaiterInfo() {
		mUrl = ApiConfig.baseUrl + REQUEST_WAITER_URL;
		mMethod = "GET";
		ptype = "vender.getVender";
	}

	@Override
	public void putBodys() {

	}

	/**
	 * ptype "vender.getVender" sets this apart from the other request.do calls. venderId comes
	 * from mVenderId, or else the waiter pin goes out; clientType is always "android", never
	 * mClientType.
	 */
	@Override
	public void putUrlSubjoins() {
		super.putUrlSubjoins();
		putUrlSubjoin("appId", mAppId);
		putUrlSubjoin("_token_", mToken);
		putUrlSubjoin("_pin_", mPin);
		putUrlSubjoin("clientType", "android");
		putUrlSubjoin("venderId", mVenderId);
		putUrlSubjoin("waiter", waiter);
	}

	/**
	 * avatarLocal is the image cache path the avatar is stored under once downloaded.
	 */
	@Override
	public void parseData(JSONObjectProxy json) throws JSONException {
		Logger.d("TBoWaiterInfo", "parseData--->" + json);
		mIepWaiterInfo = JavaBeanFactory.parseJSON2Object(json, IepWaiterInfo.class);
		if (mIepWaiterInfo != null && mIepWaiterInfo.body != null) {
			mIepWaiterInfo.body.avatarLocal = StorageUtils.getImageCachePath(mIepWaiterInfo.body.avatar);
		}
	}
}
