/*
 * Posts an appId form field to a self-service info endpoint, and passes the Type to
 * HttpTaskRunner.
 */
package com.jd.mobiledd.sdk.http.protocol;

import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;

import java.lang.reflect.Type;

public class TBoGetForm extends HttpTaskRunner {


    public TBoGetForm(Type type) {
        super(type);
        mUrl = "https://plugin.example/data/selfServiceInfoGet?";
        mMethod = "POST";
    }

    @Override
    public void putUrlSubjoins() {
    }

    @Override
    public void putBodies() {
        putPostBody( "appId", appId);
    }


    /**
     * Must be set before putBodies runs.
     */
    public String appId;



}
