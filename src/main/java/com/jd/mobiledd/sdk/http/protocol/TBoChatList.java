/*
 * Fetches the contact list as an m_contact GET, from the test host or the configured base URL, and
 * maps the JSON into IepChatList. Success is judged from the mapped object's own code instead of
 * the base code field.
 */
package com.jd.mobiledd.sdk.http.protocol;

import com.jd.mobiledd.sdk.config.ApiConfig;
import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.json.lowjson.JavaBeanFactory;
import com.jd.mobiledd.sdk.message.iep.receive.IepChatList;
import com.jd.mobiledd.sdk.utils.Logger;

import org.json.JSONException;

public class TBoChatList extends TBaseProtocol {

    public IepChatList mIepChatList;

    public TBoChatList() {
        if (ApiConfig.isTest) {
            mUrl = "http://203.0.113.10:8029/mobile/api?";
        } else {
            mUrl = ApiConfig.baseUrl + "/mobile/api?";
        }
        mMethod = "GET";
        ptype = "m_contact";
    }

    @Override
    public void putBodys() {

    }

    @Override
    public void putUrlSubjoins() {
        super.putUrlSubjoins();
    }

    @Override
    public boolean responseSuccess() {
        boolean result = true;
        // Success needs a zero op code, a mapped object and its code 1. Otherwise mErrorInfo takes
        // the object's msg. When the object is null, that read throws and is ignored, so
        // mErrorInfo keeps its earlier value.
        if (mOpCode == 0 && mIepChatList != null && 1 == mIepChatList.code) {
        } else {
            result = false;
            try {
                mErrorInfo = mIepChatList.msg;
            } catch (Exception e) {

            }
        }
        return result;
    }

    @Override
    public void parseData(JSONObjectProxy json) throws JSONException {
        Logger.d("TBoChatList", "parseData--->" + json);
        mIepChatList = JavaBeanFactory.parseJSON2Object(json, IepChatList.class);
    }

}
