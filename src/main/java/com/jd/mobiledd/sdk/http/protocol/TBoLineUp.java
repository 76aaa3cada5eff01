package com.jd.mobiledd.sdk.http.protocol;

import com.jd.mobiledd.sdk.config.ApiConfig;
import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.message.iep.receive.IepLineUp;
import com.jd.mobiledd.sdk.utils.Logger;

import org.json.JSONException;

/**
 * Asks for the queue state of the customer's skill group; sent again while the reply says the
 * customer is still queued (chatCode 4), with the lineupNo and lineupType of the last reply.
 */
public class TBoLineUp extends TBaseProtocol {

    public IepLineUp mIepLineUp;
    public int orgId;
    public String lineupNo;
    public String lineupType;

    public TBoLineUp() {
        if (ApiConfig.isTest) {
            mUrl = "http://203.0.113.10:8029/mobile/api?";
        } else {
            mUrl = ApiConfig.baseUrl + "/mobile/api?";
        }
        mMethod = "GET";
        ptype = "m_lineup";
    }

    @Override
    public void putBodys() {

    }

    @Override
    public void putUrlSubjoins() {
        super.putUrlSubjoins();

        if (orgId != 0) {
            putUrlSubjoin("orgId", orgId);
        }
        putUrlSubjoin("lineupNo", lineupNo);
        putUrlSubjoin("lineupType", lineupType);
    }

    @Override
    public void parseData(JSONObjectProxy json) throws JSONException {
        Logger.d("TBoLineUp", "parseData--->" + json);
        mIepLineUp = (IepLineUp) new IepLineUp().parse(json.toString());
    }

}
