/*
 * Asks a routing endpoint, the same for test and live, for a host and port. Unlike the other
 * protocols, it sends only the client version, client type and encrypted pin. It reads the reply
 * as plain host:port text rather than JSON. Success depends solely on both parts being present.
 */
package com.jd.mobiledd.sdk.http.protocol;

import android.text.TextUtils;
import android.util.Pair;

import com.jd.mobiledd.sdk.config.ApiConfig;
import com.jd.mobiledd.sdk.utils.AesCrypto;
import com.jd.mobiledd.sdk.utils.JDToolkit;
import com.jd.mobiledd.sdk.utils.Logger;

import org.json.JSONException;

public class TRequestHost extends TBaseProtocol {
	/**
	 * Hides the inherited TAG for logging within this class.
	 */
	private String TAG = "TAG";

	public String mgHost;

	public String mgPort;

	private String mgClientVer;

	private String mgPin;

	public TRequestHost() {
		if (ApiConfig.isTest) {
			mUrl = "http://chat.service.example/clientRoute.action?";
		} else {
			mUrl = "http://chat.service.example/clientRoute.action?";
		}
		mMethod = "GET";
		// putUrlSubjoins does not call super, so this ptype is never sent.
		ptype = "location";
	}

	public TRequestHost(String pin, String clientVer) {
		if (ApiConfig.isTest) {
			mUrl = "http://chat.service.example/clientRoute.action?";
		} else {
			mUrl = "http://chat.service.example/clientRoute.action?";
		}
		mMethod = "GET";
		this.mgClientVer = clientVer;
		this.mgPin = pin;
	}

	@Override
	public void putUrlSubjoins() {
		putUrlSubjoin("clientVer", mgClientVer);
		// The client type differs only by the test flag.
		putUrlSubjoin("clientType", ApiConfig.isTest ? "dd_sdk_apk_test"
				: "dd_sdk_apk");
		try {
			// put security key, avoid send plain text of pin
			putUrlSubjoin(
					"aesEncryptUid",
					AesCrypto.encrypt(mgPin,
							JDToolkit.getSecurityKey())
			);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean responseSuccess() {
		// The base code field plays no part here, because parse never reads JSON.
		return !TextUtils.isEmpty(mgHost) && !TextUtils.isEmpty(mgPort);
	}

	/**
	 * Replaces the base parse entirely, so nothing is cached and parseData is never called.
	 */
	@Override
	public void parse(String moniSource) throws JSONException {
		// Cleared first so that a stale result from an earlier reply cannot pass responseSuccess.
		mgPort = null;
		mgHost = null;
		if (!TextUtils.isEmpty(moniSource)) {
			try {
				// 从moniSource中，截取ip:port
				int index = moniSource.indexOf(':');
				String moniMac = moniSource.substring(0, index);
				String ipPort = moniSource.substring(index + 1);

				Pair<String, String> resRet = new Pair<String, String>(moniMac,
						ipPort);

				mgHost = resRet.first;

				mgPort = resRet.second.trim();


				Logger.i(TAG, resRet.first + " : " + resRet.second);
			} catch (Exception e) {
				Logger.e(TAG, "Exception: " + e);
				mgPort = null;
				mgHost = null;
				mOpCode = -1;
				throw new JSONException("parse(): Exception!");
			}
		}
	}
}
