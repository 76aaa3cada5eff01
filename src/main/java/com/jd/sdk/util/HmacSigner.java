/*
 * Computes an HMAC-SHA1 of data under key, both encoded with Constants.charset, and returns the
 * digest encoded by ByteCodec; any failure, including a null argument, becomes an
 * IllegalStateException.
 */
package com.jd.sdk.util;

import com.jd.storage.constant.Constants;
import com.jd.storage.error.codec.ByteCodec;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class HmacSigner {

	public static String hmacSha1(String data, String key) {
		try {
			SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(Constants.charset), "HmacSHA1");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(signingKey);
			byte[] rawHmac = mac.doFinal(data.getBytes(Constants.charset));
			return new String(ByteCodec.encode(rawHmac), Constants.charset);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
