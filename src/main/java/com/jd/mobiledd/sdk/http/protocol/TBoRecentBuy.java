/*
 * Sends an m_bought_products GET for one page, maps the reply into IepRecentBuy, and gives each
 * item a local image cache path derived from its image URL.
 */
package com.jd.mobiledd.sdk.http.protocol;

import com.jd.mobiledd.sdk.config.ApiConfig;
import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.json.lowjson.JavaBeanFactory;
import com.jd.mobiledd.sdk.message.iep.receive.IepRecentBuy;
import com.jd.mobiledd.sdk.utils.StorageUtils;
import com.jd.mobiledd.sdk.utils.Logger;

import org.json.JSONException;

public class TBoRecentBuy extends TBaseProtocol {

    /**
     * Sent on every request, so the default 0 goes out as is.
     */
    public int pageIdx;
    public IepRecentBuy mIepRecentBuy;

    public TBoRecentBuy() {
        if (ApiConfig.isTest) {
            mUrl = "http://203.0.113.10:8029/mobile/api?";
        } else {
            mUrl = ApiConfig.baseUrl + "/mobile/api?";
        }
        mMethod = "GET";
        ptype = "m_bought_products";
    }

    @Override
    public void putBodys() {

    }

    @Override
    public void putUrlSubjoins() {
        super.putUrlSubjoins();
        putUrlSubjoin("pageIdx", pageIdx);
    }

    @Override
    public void parseData(JSONObjectProxy json) throws JSONException {
        Logger.d("IepRecent", "parseData--->" + json);
        mIepRecentBuy = JavaBeanFactory.parseJSON2Object(json, IepRecentBuy.class);
        // Both null checks stop a reply with no body list from throwing. Items are updated in
        // place, so callers receive the paths without recomputing them.
        if (mIepRecentBuy != null && mIepRecentBuy.body != null) {
            for (IepRecentBuy.Body body : mIepRecentBuy.body) {
                body.imgLocalPath = StorageUtils.getImageCachePath(body.imgurl);
            }
        }
    }
}
