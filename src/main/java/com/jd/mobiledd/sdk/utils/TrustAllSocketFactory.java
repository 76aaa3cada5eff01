/*
 * An Apache HttpClient SSLSocketFactory shared as one lazily created instance. Its unconnected
 * sockets come from an SSLContext whose only trust manager is TrustAllManager, which checks
 * against the system trust store. The static block prepares an empty default-type KeyStore for the
 * superclass constructor.
 */
package com.jd.mobiledd.sdk.utils;

import android.text.TextUtils;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * ssl认证类
 */
public final class TrustAllSocketFactory extends SSLSocketFactory {

	private SSLContext sslContext;

	private static KeyStore keyStore;

	private static TrustAllSocketFactory instance = null;

	/**
	 * The first instance built successfully is cached, and later protocol arguments are ignored.
	 * If construction throws, the message is logged and null is returned, so the next call tries
	 * again.
	 */
	public static TrustAllSocketFactory getInstance(String protocol) {
		if (instance == null) {
			try {
				instance = new TrustAllSocketFactory(protocol);
			} catch (Exception e) {
				Logger.d("TAG", e.getMessage());
			}
		}
		return instance;
	}

	static {
		try {
			keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// load(null, null) initialises the KeyStore as empty; a KeyStore must be loaded before
			// it can be used.
			keyStore.load(null, null);
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private TrustAllSocketFactory(String protocol)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(keyStore);
		TrustManager tm = new TrustAllManager(this);
		// Falls back to "SSL" unless "SSL" or "TLS" is requested
		if (TextUtils.isEmpty(protocol) || !protocol.equals("SSL")
				&& !protocol.equals("TLS")) {
			sslContext = SSLContext.getInstance("SSL");
		} else {
			sslContext = SSLContext.getInstance(protocol);
		}
		// With null key managers and a null SecureRandom, the installed providers' defaults are
		// used for both.
		sslContext.init(null, new TrustManager[] { tm }, null);

		setHostnameVerifier(BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
	}

	@Override
	public final Socket createSocket() throws IOException {
		// Only this no-argument overload goes through sslContext; the other createSocket overloads
		// are inherited unchanged from SSLSocketFactory.
		return sslContext.getSocketFactory().createSocket();
	}
}
