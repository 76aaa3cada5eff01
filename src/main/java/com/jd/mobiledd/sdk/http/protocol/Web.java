/*
 * Holds a web host's domain and whether it uses HTTPS; toString renders both fields.
 */
package com.jd.mobiledd.sdk.http.protocol;

public class Web {

    public boolean mIsHttps;
    /**
     * Web 的域名，e.g. example.com
     */
    public String mDomain;

    public Web() {

    }

    public Web(boolean isHttps, String domain) {
        mIsHttps = isHttps;
        mDomain = domain;
    }

    @Override
    public String toString() {
        return "EntityWebInfo [mIsHttps=" + mIsHttps + ", mDomain=" + mDomain
                + "]";
    }

}
