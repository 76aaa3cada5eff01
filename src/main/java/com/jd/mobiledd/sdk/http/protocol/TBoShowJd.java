/*
 * Sends an m_show_jd GET with only the shared parameters and maps the reply into IepShowJd.
 */
package com.jd.mobiledd.sdk.http.protocol;

import com.jd.mobiledd.sdk.config.ApiConfig;
import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.json.lowjson.JavaBeanFactory;
import com.jd.mobiledd.sdk.message.iep.receive.IepShowJd;
import com.jd.mobiledd.sdk.utils.Logger;

import org.json.JSONException;

public class TBoShowJd extends TBaseProtocol {
    
    public IepShowJd mIepShowJd;

    /**
     * Static, so one value is shared by all instances. Nothing in this class sets it.
     */
    public static String isShowJd;

    public TBoShowJd() {
        if (ApiConfig.isTest) {
            mUrl = "http://203.0.113.10:8029/mobile/api?";
        } else {
            mUrl = ApiConfig.baseUrl + "/mobile/api?";
        }
        mMethod = "GET";
        ptype = "m_show_jd";
    }

    @Override
    public void putBodys() {

    }

    @Override
    public void putUrlSubjoins() {
        super.putUrlSubjoins();
    }

    @Override
    public void parseData(JSONObjectProxy json) throws JSONException {
        Logger.d("IepShowJd", "parseData--->" + json);
        // Success still follows the base responseSuccess, which uses the top-level code.
        mIepShowJd = JavaBeanFactory.parseJSON2Object(json, IepShowJd.class);
    }

}
