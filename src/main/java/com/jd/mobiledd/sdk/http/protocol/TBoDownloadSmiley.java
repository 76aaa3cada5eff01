/*
 * Requests a smiley link from its own endpoint, which is the same for test and live. It sends a
 * URL-encoded name plus token and form, and optionally type and mold, then maps the reply into
 * IepDownLoadSmiley. Building and parsing are synchronized on the instance.
 */
package com.jd.mobiledd.sdk.http.protocol;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.config.ApiConfig;
import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.json.lowjson.JavaBeanFactory;
import com.jd.mobiledd.sdk.message.iep.receive.IepDownLoadSmiley;
import com.jd.mobiledd.sdk.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;

public class TBoDownloadSmiley extends TBaseProtocol {
	/**
	 * 表情对象
	 */
	public IepDownLoadSmiley mdownLoadSmiley;
	// 表情名
	public String name;
	public int type;
	public int mold;

	public TBoDownloadSmiley() {
		if (ApiConfig.isTest) {
			mUrl = "http://app.im.example/exp/getExpLink.do?";
		} else {
			mUrl = "http://app.im.example/exp/getExpLink.do?";
		}

		mMethod = "GET";
		ptype = "m_smiley";
	}

	@Override
	public void putBodys() {

	}

	@Override
	public synchronized void putUrlSubjoins() {
		super.putUrlSubjoins();
		if (!TextUtils.isEmpty(name)) {
			try {
				// The name is UTF-8 encoded here because it may hold non-ASCII text. A null or
				// empty name is left out entirely.
				putUrlSubjoin("name", URLEncoder.encode(this.name, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		putUrlSubjoin("token", token);
		putUrlSubjoin("form", form);
		// Zero serves as the unset value for type and mold, so a zero is never sent.
		if (type != 0) {
			putUrlSubjoin("type", type);
		}
		if (mold != 0) {
			putUrlSubjoin("mold", mold);
		}

	}

	@Override
	public synchronized void parseData(JSONObjectProxy json)
			throws JSONException {
		Logger.d("IepDownLoadSmiley", "parseData--->" + json);
		mdownLoadSmiley = JavaBeanFactory.parseJSON2Object(json,
				IepDownLoadSmiley.class);

		// If mapping yields null, toString throws. TBaseProtocol.parse catches that and calls
		// parseExceptVariablesData.
		Logger.d("parseData -- mTBodownloadSmiley.mdownLoadSmiley = ",
				mdownLoadSmiley.toString());

	}

	public String token;
	public String form;
}
