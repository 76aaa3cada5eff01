/*
 * Requests one product's details by pid from the shared request endpoint and turns the JSON reply
 * into an IepGetProduct. The caller fills pid and the app, token and pin fields; putUrlSubjoins
 * adds the base parameters and then these as query pairs; parseData fills the result and the
 * image's local cache path.
 */
package com.jd.mobiledd.sdk.http.protocol;

import com.jd.mobiledd.sdk.config.ApiConfig;
import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.json.lowjson.JavaBeanFactory;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.StorageUtils;

import org.json.JSONException;

/**
 * 获取商品详情的HttpTaskRunner
 *
 */
public class TBoGetProductInfo extends TBaseProtocol {

	public IepGetProduct mIepGetProduct;
	
	/**
	 * 商品pid
	 */
	public String pid;
	
	/**
	 * 用户拿到的app,token,pin值
	 */
	public String mAppId;
	public String mToken;
	public String mPin;
	public String mClientType;
	public TBoGetProductInfo() {
		mUrl = ApiConfig.baseUrl + "/request.do?";
		mMethod = "GET";
		ptype = "product.getProduct2";
	}

	@Override
	public void putBodys() {
		
	}

	/**
	 * Same URL as several other request classes; the ptype value is what sets this one apart.
	 * clientType is always "android"; pid is left out if unset.
	 */
	@Override
	public void putUrlSubjoins() {
		super.putUrlSubjoins();
		putUrlSubjoin("appId", mAppId);
		putUrlSubjoin("_token_", mToken);
		putUrlSubjoin("_pin_", mPin);
		// mClientType is never read; the value sent is this literal.
		putUrlSubjoin("clientType", "android");
		putUrlSubjoin("pid", pid);
	}

	@Override
	public void parseData(JSONObjectProxy json) throws JSONException {
		Logger.d("TBoGetProductInfo", "parseData--->" + json);
		mIepGetProduct = JavaBeanFactory.parseJSON2Object(json, IepGetProduct.class);
		// imgLocalPath is filled only when both the result and its body exist; otherwise the
		// result is kept exactly as parsed.
		if (mIepGetProduct != null && mIepGetProduct.body != null) {
			mIepGetProduct.body.imgLocalPath = StorageUtils.getImageCachePath(mIepGetProduct.body.imgurl);
		}
	}

}
