/*
 * Holds an access key and secret key pair; the constructor log and getLogString show only the
 * access key, and getDataToEncrypt joins both keys with a newline.
 */
package com.jd.jss.sdk.security;

import com.jd.sdk.util.JssLog;

public class JCSCredentials {
    protected static final String V3_KEYS_DELIMITER = "\n";

    protected String accessKey = null;
    protected String secretKey = null;
    
    private String TAG="JSS-SDK";

    public JCSCredentials(String accessKey, String secretKey) {
    	 
        JssLog.debug(TAG,"JCSCredentials(accessKey: "+accessKey+")");
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }

    /**
     * 取access key
     *
     * @return 当前access key
     */
    public String getAccessKey() {
        return accessKey;
    }

    /**
     * 获取secret key
     * @return 当前 secret key
     */
    public String getSecretKey() {
        return secretKey;
    }

    public String getLogString() {
        // Masks the secret, so access key "ak" logs as "ak : ****".
        return getAccessKey() + " : ****";
    }

    protected String getDataToEncrypt() {
        // Goes through the getters, so subclass overrides apply; "ak" and "sk" give "ak", a
        // newline, then "sk".
        return getAccessKey() + V3_KEYS_DELIMITER + getSecretKey();
    }

}
