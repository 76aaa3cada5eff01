/*
 * Sends an m_link_seller GET with pid, orderId, shopId, venderId and shuntVenderId and maps the
 * reply into IepLinkPop. The ChatCode constants name the possible chat outcomes.
 */
package com.jd.mobiledd.sdk.http.protocol;

import com.jd.mobiledd.sdk.config.ApiConfig;
import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.json.lowjson.JavaBeanFactory;
import com.jd.mobiledd.sdk.message.iep.receive.IepLinkPop;
import com.jd.mobiledd.sdk.utils.Logger;

import org.json.JSONException;

public class TBoLinkPop extends TBaseProtocol {

    /**
     * These are outcome codes 1 to 5. This class declares them but never reads them itself.
     */
    public static final int ChatCode_Online = 1;
    public static final int ChatCode_OfflineMsg = 2;
    public static final int ChatCode_URL = 3;
    public static final int ChatCode_Lineup = 4;
    public static final int ChatCode_NoService = 5;

    public IepLinkPop mIepLinkPop;
    public String pid;
    public String orderId;
    public String shopId;
    public String venderId;
    public String shuntVenderId;

    public TBoLinkPop() {
        if (ApiConfig.isTest) {
            mUrl = "http://203.0.113.10:8029/mobile/api?";
        } else {
            mUrl = ApiConfig.baseUrl + "/mobile/api?";
        }
        mMethod = "GET";
        ptype = "m_link_seller";
    }

    @Override
    public void putBodys() {

    }

    @Override
    public void putUrlSubjoins() {
        super.putUrlSubjoins();

        // Each identifier is appended even when unset, unlike the optional parameters in
        // TBoRequestService.
        putUrlSubjoin("pid", pid);
        putUrlSubjoin("orderId", orderId);
        putUrlSubjoin("shopId", shopId);
        putUrlSubjoin("venderId", venderId);
        putUrlSubjoin("shuntVenderId", shuntVenderId);
    }

    @Override
    public void parseData(JSONObjectProxy json) throws JSONException {
        Logger.d("IepLinkPop", "parseData--->" + json);

        // Mapping runs whatever the top-level code is, so check responseSuccess before trusting
        // mIepLinkPop.
        mIepLinkPop = JavaBeanFactory.parseJSON2Object(json, IepLinkPop.class);

    }

}
