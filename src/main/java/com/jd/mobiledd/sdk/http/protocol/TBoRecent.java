/*
 * Requests one page of recently browsed products, chosen on the shared request endpoint by ptype
 * product.browseProducts, and parses the reply into an IepRecent. The flow matches the order list
 * request: the caller sets login and paging fields, putUrlSubjoins sends them after the base
 * parameters, and parseData maps each product's imgurl to a local cache path.
 */
package com.jd.mobiledd.sdk.http.protocol;

import com.jd.mobiledd.sdk.config.ApiConfig;
import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.json.lowjson.JavaBeanFactory;
import com.jd.mobiledd.sdk.message.iep.receive.IepRecent;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.StorageUtils;

import org.json.JSONException;

/**
 * 获取最近浏览请求node
 *
 */
public class TBoRecent extends TBaseProtocol {

	public IepRecent mIepRecent;
	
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

	public TBoRecent() {
		mUrl = ApiConfig.baseUrl + REQUEST_RECENT_URL;
		mMethod = "GET";
		ptype = "product.browseProducts";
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
		// clientType is always this literal, whatever the field holds.
		putUrlSubjoin("clientType", "android");
		putUrlSubjoin("pin", pin);
		putUrlSubjoin("page", page);
		putUrlSubjoin("pageSize", pageSize);
	}

	@Override
	public void parseData(JSONObjectProxy json) throws JSONException {
		Logger.d("TBoRecent", "parseData--->" + json);
		mIepRecent = JavaBeanFactory.parseJSON2Object(json, IepRecent.class);
		if (mIepRecent != null && mIepRecent.body != null) {
			// Each entry gets imgLocalPath from its own imgurl; nothing runs when the result or
			// its body list is null.
			for (IepRecent.Body body : mIepRecent.body) {
				body.imgLocalPath = StorageUtils.getImageCachePath(body.imgurl);
			}
		}
	}
}
