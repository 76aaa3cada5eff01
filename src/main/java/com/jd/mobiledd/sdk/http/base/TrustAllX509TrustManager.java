/*
 * Delegates every certificate check to the platform's default X509 trust manager, so chains it
 * rejects raise CertificateException.
 */
package com.jd.mobiledd.sdk.http.base;

import com.jd.mobiledd.sdk.utils.Logger;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 证书信任管理器（用于https请求）
 *
 */
final class TrustAllX509TrustManager implements X509TrustManager {
    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        try {
            // If no default manager can be found, an empty issuer list is returned instead of an
            // exception.
            return defaultTrustManager().getAcceptedIssuers();
        } catch (CertificateException e) {
            return new X509Certificate[0];
        }
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        Logger.i("trustAllHosts", "checkClientTrusted");
        defaultTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        Logger.i("trustAllHosts", "checkServerTrusted");
        defaultTrustManager().checkServerTrusted(chain, authType);
    }

    /**
     * Built afresh on every call: a factory for the default algorithm, initialised with a null
     * KeyStore so it loads the system trust store, yields its first X509TrustManager. Setup errors
     * are wrapped in CertificateException, and so is the case where no such manager exists.
     */
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager");
    }
}
