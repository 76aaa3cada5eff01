package com.jd.mobiledd.sdk.http.protocol;

import com.jd.mobiledd.sdk.config.ApiConfig;
import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.json.lowjson.JavaBeanFactory;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetHistory;
import com.jd.mobiledd.sdk.utils.Logger;

import org.json.JSONException;

/**
 * 获取消息记录的HttpTaskRunner
 */
public class TBoGetHistory extends TBaseProtocol{

	public IepGetHistory mIepGetHistory;
	/**
	 * 聊天客户端pin码
	 */
	public String customer;
	/**
	 * pin码对应的客服pin码
	 */
	public String waiter;
	/**
	 * 开始时间
	 */
	public String start;
	/**
	 * 结束时间
	 */
	public String end;
	/**
	 * 当前页
	 */
	public int page;
	public String appId;
	public int type;
	/**
	 * 页面大小
	 */
	public int pageSize;
	/**
	 * 当前用户pin
	 */
	public String pin;
	/**
	 * 卖家id
	 */
	public String venderId;
	
	public String clientType;
	
	public TBoGetHistory() {
		// The URL already ends in "?" ahead of the query parameters.
		mUrl = ApiConfig.baseUrl + "/log/query.do?";
		mMethod = "GET";
		ptype = "chatlogs";
	}

	/**
	 * GET request, so there is no body; every value travels in the query.
	 */
	@Override
	public void putBodys() {
		
	}

	/**
	 * ptype, aid and the encrypted uid come from TBaseProtocol. clientType is always sent as the
	 * literal "android", whatever the field holds. page and pageSize are ints, so they go out as 0
	 * when never set.
	 */
	@Override
	public void putUrlSubjoins() {
		super.putUrlSubjoins();
		putUrlSubjoin("customer", customer);
		putUrlSubjoin("venderId", venderId);
		putUrlSubjoin("waiter", waiter);
		putUrlSubjoin("start", start);
		putUrlSubjoin("end", end);
		putUrlSubjoin("page", page);
		putUrlSubjoin("appId", appId);
		putUrlSubjoin("type", type);
		putUrlSubjoin("pageSize", pageSize);
		putUrlSubjoin("pin", pin);
		putUrlSubjoin("clientType", "android");
	}

	@Override
	public void parseData(JSONObjectProxy json) throws JSONException {
		Logger.d("TBoGetHistory", "parseData--->" + json);
		mIepGetHistory = JavaBeanFactory.parseJSON2Object(json, IepGetHistory.class);
	}

}
