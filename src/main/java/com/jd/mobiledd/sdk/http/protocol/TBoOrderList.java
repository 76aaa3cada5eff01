/*
 * Requests one page of the user's order history from the shared request endpoint, chosen by ptype
 * order.getOrderByPage, and parses the reply into an IepOrderList. The caller sets the login and
 * paging fields before the request is built; parseData then gives each returned order a local
 * image cache path.
 */
package com.jd.mobiledd.sdk.http.protocol;

import com.jd.mobiledd.sdk.config.ApiConfig;
import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.json.lowjson.JavaBeanFactory;
import com.jd.mobiledd.sdk.message.iep.receive.IepOrderList;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.StorageUtils;

import org.json.JSONException;

/**
 * 获取历史订单请求node
 *
 */
public class TBoOrderList extends TBaseProtocol {

	public IepOrderList mIepOrderList;
	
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

	public TBoOrderList() {
		mUrl = ApiConfig.baseUrl + REQUEST_ORDER_URL;
		mMethod = "GET";
		ptype = "order.getOrderByPage";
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
		// The clientType field is never read; this literal is always sent.
		putUrlSubjoin("clientType", "android");
		putUrlSubjoin("pin", pin);
		// page and pageSize are ints, so unset ones go out as 0.
		putUrlSubjoin("page", page);
		putUrlSubjoin("pageSize", pageSize);
	}

	/**
	 * imgLocalPath is the image cache path each order's picture is stored under.
	 */
	@Override
	public void parseData(JSONObjectProxy json) throws JSONException {
		Logger.d("TBoOrderList", "parseData--->" + json);
		mIepOrderList = JavaBeanFactory.parseJSON2Object(json, IepOrderList.class);
		// With a null result or null body list nothing is mapped; an empty list leaves the loop
		// with no work.
		if (mIepOrderList != null && mIepOrderList.body != null) {
			for (IepOrderList.Body body : mIepOrderList.body) {
				body.imgLocalPath = StorageUtils.getImageCachePath(body.img);
			}
		}
	}
}
