package com.jd.mobiledd.sdk.http.protocol;

import com.jd.mobiledd.sdk.config.ApiConfig;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;

/**
 * Takes the logged-in customer out of the queue. The caller only executes it, so the pin and aid
 * are those of the current login.
 */
public class TBoLeaveLineUp extends TBaseProtocol {

    public TBoLeaveLineUp() {
        if (ApiConfig.isTest) {
            mUrl = "http://203.0.113.10:8029/mobile/api?";
        } else {
            mUrl = ApiConfig.baseUrl + "/mobile/api?";
        }
        mMethod = "GET";
        ptype = "m_leave_lineup";
    }

    @Override
    public void putBodys() {

    }

    @Override
    public void putUrlSubjoins() {
        uid = ForegroundAppSetting.getInstance().userPin;
        aid = ForegroundAppSetting.getInstance().userAid;
        super.putUrlSubjoins();
    }

}
