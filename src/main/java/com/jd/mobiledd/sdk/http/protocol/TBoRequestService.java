/*
 * Sends an m_link_jd GET and maps the reply into IepRequestService. Most of its parameters are
 * optional and are left out when unset.
 */
package com.jd.mobiledd.sdk.http.protocol;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.config.ApiConfig;
import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.json.lowjson.JavaBeanFactory;
import com.jd.mobiledd.sdk.message.iep.receive.IepRequestService;
import com.jd.mobiledd.sdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class TBoRequestService extends TBaseProtocol {

	/**
	 * These are chat outcome codes 1 to 9. This class declares them but does not read them.
	 */
	public static final int ChatCode_Online = 1;
	public static final int ChatCode_OfflineMsg = 2;
	public static final int ChatCode_URL = 3;
	public static final int ChatCode_Lineup = 4;
	public static final int ChatCode_NoService = 5;
	public static final int ChatCode_POPSDK = 6;
	public static final int ChatCode_Link_Jd_Failure = 7;
	public static final int ChatCode_Link_Pop_Failure = 8;
	public static final int ChatCode_Link_Pop_Error = 9;

	public int orgId;
	public String orderId;
	// only 1 or 2 is sent
	public int jimiFlag = 0;
	public String entry;
	public String appId;
	public String pid;
	public String repairId;

	public IepRequestService mIepRequestService;

	public TBoRequestService() {
		if (ApiConfig.isTest) {
			mUrl = "http://203.0.113.10:8029/mobile/api?";
		} else {
			mUrl = ApiConfig.baseUrl + "/mobile/api?";
		}
		mMethod = "GET";
		ptype = "m_link_jd";
	}

	@Override
	public void putBodys() {

	}

	@Override
	public void putUrlSubjoins() {
		super.putUrlSubjoins();

		// 0 means unset here, so an orgId of 0 is never sent.
		if (orgId != 0) {
			putUrlSubjoin("orgId", orgId);
		}
		// orderId, by contrast, is appended even when null or empty.
		putUrlSubjoin("orderId", orderId);
		// The default 0 is left out, and so is any other value such as 3.
		if (1 == jimiFlag || 2 == jimiFlag) {
			putUrlSubjoin("jimiFlag", jimiFlag);
		}
		// entry, pid and repairId follow one rule: each is sent only when non-empty.
		if (!TextUtils.isEmpty(entry)) {
			putUrlSubjoin("entry", entry);
		}
		if (!TextUtils.isEmpty(pid)) {
			putUrlSubjoin("pid", pid);
		}

		if (!TextUtils.isEmpty(repairId)) {
			putUrlSubjoin("repairId", repairId);
		}
	}

	@Override
	public void parseData(JSONObjectProxy json) throws JSONException {
		Logger.d("IepRequestService", "parseData--->" + json);
		mIepRequestService = JavaBeanFactory.parseJSON2Object(json,
				IepRequestService.class);

	}

	public JSONObject object;
}
