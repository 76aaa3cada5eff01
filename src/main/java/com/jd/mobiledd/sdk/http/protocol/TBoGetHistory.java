package com.jd.mobiledd.sdk.http.protocol;

import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;

import java.lang.reflect.Type;

/**
 * 获取消息记录的HttpTaskRunner
 */
public class TBoGetHistory extends HttpTaskRunner{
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
	public String aid;
	/**
	 * 卖家id
	 */
	public String venderId;
	
	public String clientType;
	
	public TBoGetHistory(Type type) {
		super(type);
		// The URL already ends in "?" ahead of the query parameters.
		mUrl = "https://log.chat.example/log/query.do?";
		mMethod = "GET";
	}
	
	public TBoGetHistory(Type type, boolean flag) {
		super(type, flag);
		mUrl = "https://log.chat.example/log/query.do?";
		mMethod = "GET";
	}

	/**
	 * GET request, so there is no body; every value travels in the query.
	 */
	@Override
	public void putBodies() {
		
	}

	/**
	 * clientType is always sent as the literal "android", whatever the field holds. page and
	 * pageSize are ints, so they go out as 0 when never set.
	 */
	@Override
	public void putUrlSubjoins() {
		putUrlSubjoin("ptype", "chatlogs");
		putUrlSubjoin("customer", customer);
		putUrlSubjoin("venderId", venderId);
		putUrlSubjoin("page", page);
		putUrlSubjoin("appId", appId);
		putUrlSubjoin("type", type);
		putUrlSubjoin("pageSize", pageSize);
		putUrlSubjoin("pin", pin);
		putUrlSubjoin("aid", aid);
		putUrlSubjoin("clientType", "android");
	}

}
