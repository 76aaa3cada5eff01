/*
 * Sends an m_jd_group GET and maps the reply into IepGetSkillGroup. Besides the shared parameters,
 * it always adds a fixed entry value.
 */
package com.jd.mobiledd.sdk.http.protocol;

import com.jd.mobiledd.sdk.config.ApiConfig;
import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.json.lowjson.JavaBeanFactory;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetSkillGroup;
import com.jd.mobiledd.sdk.utils.Logger;

import org.json.JSONException;

public class TBoSkillGroup extends TBaseProtocol {
	
	public IepGetSkillGroup mIepGetSkillGroup;
	
	public TBoSkillGroup() {
		if (ApiConfig.isTest) {
			mUrl = "http://203.0.113.10:8029/mobile/api?";
		} else {
			mUrl = ApiConfig.baseUrl + "/mobile/api?";
		}
		mMethod = "GET";
		ptype = "m_jd_group";
	}
	
	@Override
	public void putBodys() {
		
	}

	@Override
	public void putUrlSubjoins() {
		super.putUrlSubjoins();
		// The entry value is a constant, so changing it per request means editing this line.
		putUrlSubjoin("entry", "app_sdk_jd_4.3.0");
	}
	
	@Override
	public void parseData(JSONObjectProxy json) throws JSONException {
		Logger.d("IepGetSkillGroup", "parseData--->" + json);
		mIepGetSkillGroup = JavaBeanFactory.parseJSON2Object(json,
				IepGetSkillGroup.class);
	}

}
