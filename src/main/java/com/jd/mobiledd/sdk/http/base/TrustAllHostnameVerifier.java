/*
 * Checks each hostname by delegating to whatever default HostnameVerifier HttpsURLConnection holds
 * at the time of the call.
 */
package com.jd.mobiledd.sdk.http.base;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 主机名校验器（使用平台默认校验）
 *
 */
final class TrustAllHostnameVerifier implements HostnameVerifier {
    @Override
    public final boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
