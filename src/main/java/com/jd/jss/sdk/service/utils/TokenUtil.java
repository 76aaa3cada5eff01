/*
 * Signs a summary string with HMAC-SHA1, using the secret key's bytes in
 * CommonConstants.DEFAULT_ENCODING as the key. It returns the raw MAC after ByteCodec encodes it,
 * read back as a string in the same encoding.
 */
package com.jd.jss.sdk.service.utils;

import com.jd.storage.error.codec.ByteCodec;
import com.jd.jss.sdk.service.constant.CommonConstants;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TokenUtil {
    public static String createToken(String summary, String secretKey) {
        try {
            SecretKeySpec signingKey = new SecretKeySpec(secretKey.getBytes(CommonConstants.DEFAULT_ENCODING), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(summary.getBytes(CommonConstants.DEFAULT_ENCODING));
            return new String(ByteCodec.encode(rawHmac), CommonConstants.DEFAULT_ENCODING);
        } catch (Exception e) {
            // Any failure is rethrown unchecked, such as an unsupported encoding or a null summary
            // or key.
            throw new IllegalStateException(e);
        }
    }

}
