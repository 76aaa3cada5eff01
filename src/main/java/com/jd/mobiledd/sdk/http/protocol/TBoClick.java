/*
 * Sends an m_click GET carrying clickUrl on top of the shared parameters and maps the reply into
 * IepClick.
 */
package com.jd.mobiledd.sdk.http.protocol;

import com.jd.mobiledd.sdk.config.ApiConfig;
import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.json.lowjson.JavaBeanFactory;
import com.jd.mobiledd.sdk.message.iep.receive.IepClick;
import com.jd.mobiledd.sdk.utils.Logger;

import org.json.JSONException;

public class TBoClick extends TBaseProtocol {

    public IepClick mIepClick;
    /**
     * Must be set before the query is built.
     */
    public String clickUrl;

    public TBoClick() {
        if (ApiConfig.isTest) {
            mUrl = "http://203.0.113.10:8029/mobile/api?";
        } else {
            mUrl = ApiConfig.baseUrl + "/mobile/api?";
        }
        mMethod = "GET";
        ptype = "m_click";
    }

    @Override
    public void putBodys() {

    }

    @Override
    public void putUrlSubjoins() {
        super.putUrlSubjoins();
        // Appended after super, so the base parameters come first. Unlike ptype and aid, clickUrl
        // is added with no emptiness check.
        putUrlSubjoin("clickUrl", clickUrl);
    }

    @Override
    public void parseData(JSONObjectProxy json) throws JSONException {
        Logger.d("mIepClick", "parseData--->" + json);
        mIepClick = JavaBeanFactory.parseJSON2Object(json, IepClick.class);
    }

}
