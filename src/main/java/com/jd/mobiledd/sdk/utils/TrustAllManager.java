/*
 * An X509 trust manager that passes every client check, server check and issuer query on to the
 * platform's default trust manager, so a certificate is accepted only if the system trust store
 * accepts it. TrustAllSocketFactory creates one per instance and installs it as the sole trust
 * manager of its SSLContext.
 */
package com.jd.mobiledd.sdk.utils;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks certificates against the system's default trust store.
 */
final class TrustAllManager implements X509TrustManager {
	TrustAllManager(final TrustAllSocketFactory trustAllSocketFactory)
			throws NoSuchAlgorithmException, KeyStoreException {
		this.factory = trustAllSocketFactory;
		this.systemTrustManager = findSystemTrustManager();
	}

	final TrustAllSocketFactory factory;

	private final X509TrustManager systemTrustManager;

	/**
	 * Calling init with a null KeyStore makes the factory use the system's default trust store,
	 * and the first X509TrustManager it returns is chosen. If none exists, the KeyStoreException
	 * propagates out of the constructor and out of TrustAllSocketFactory's constructor.
	 */
	private static X509TrustManager findSystemTrustManager()
			throws NoSuchAlgorithmException, KeyStoreException {
		TrustManagerFactory tmf = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		for (TrustManager manager : tmf.getTrustManagers()) {
			if (manager instanceof X509TrustManager) {
				return (X509TrustManager) manager;
			}
		}
		throw new KeyStoreException("no X509TrustManager available");
	}

	@Override
	public final void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		systemTrustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public final void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		// A rejected chain throws CertificateException straight through to the TLS handshake,
		// which then fails.
		systemTrustManager.checkServerTrusted(chain, authType);
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return systemTrustManager.getAcceptedIssuers();
	}
	
}
