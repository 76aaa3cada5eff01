/*
 * Sets up a GET request to a fixed static page, passing the parent runner the reply type, true and
 * 3000; it adds no URL parameters and no body.
 */
package com.jd.mobiledd.sdk.http.protocol;

import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;

import java.lang.reflect.Type;

public final class SmartSdkPercentTask extends HttpTaskRunner {

    public SmartSdkPercentTask(Type type) {
        super(type, true, 3000);
        mUrl = "https://cdn.example/ucc/smart_sdk_precent_6.2.htm";
        mMethod = "GET";
    }

    @Override
    public final void putUrlSubjoins() {
    }

    @Override
    public final void putBodies() {
    }

}
