/*
 * Sends an m_evaluate GET carrying sid, waiter, evaluation, score and muid, and maps the reply
 * into IepEvaluate.
 */
package com.jd.mobiledd.sdk.http.protocol;

import com.jd.mobiledd.sdk.config.ApiConfig;
import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.json.lowjson.JavaBeanFactory;
import com.jd.mobiledd.sdk.message.iep.receive.IepEvaluate;
import com.jd.mobiledd.sdk.utils.Logger;

import org.json.JSONException;

public class TBoEvaluate extends TBaseProtocol {

    public IepEvaluate mIepEvaluate;
    public String sid;
    public String waiter;
    public String evaluation;
    public int score;
    public String muid;

    public TBoEvaluate() {
        if (ApiConfig.isTest) {
            mUrl = "http://203.0.113.10:8029/mobile/api?";
        } else {
            mUrl = ApiConfig.baseUrl + "/mobile/api?";
        }
        mMethod = "GET";
        ptype = "m_evaluate";
    }

    @Override
    public void putBodys() {

    }

    @Override
    public void putUrlSubjoins() {
        super.putUrlSubjoins();

        // All five values are appended with no emptiness checks, so callers should set every field
        // first.
        putUrlSubjoin("sid", sid);
        putUrlSubjoin("waiter", waiter);
        putUrlSubjoin("evaluation", evaluation);
        // score is an int, so an unset score goes out as 0 instead of being omitted.
        putUrlSubjoin("score", score);
        putUrlSubjoin("muid", muid);
    }

    @Override
    public void parseData(JSONObjectProxy json) throws JSONException {
        Logger.d("TBoEvaluate", "parseData--->" + json);
        mIepEvaluate = JavaBeanFactory.parseJSON2Object(json, IepEvaluate.class);
    }

}
