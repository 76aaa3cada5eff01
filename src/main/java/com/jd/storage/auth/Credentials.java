package com.jd.storage.auth;

import com.jd.sdk.util.JssLog;

/**
 * jcs服务密钥
 */
public final class Credentials {

    /**
     * jcs Access Key.
     */
    protected String accessKey = null;

    /**
     * jcs Secret Key.
     */
    protected String secretKey = null;

    private String logTag = "JSS-SDK";

    /**
     * 构造方法.
     *
     * @param accessKey
     *            jcs Access Key.
     * @param secretKey
     *            jcs Secret Key.
     */
    public Credentials(final String accessKey, final String secretKey) {
        // Only the access key is logged; the secret key is masked.
        JssLog.debug(logTag, "JCSCredentials(accessKey: " + accessKey + ", secretKey: ******)");
        // Both keys are stored as given, with no null or empty check.
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }

    /**
     * 获取Access Key.
     *
     * @return Access Key
     */
    public final String getAccessKey() {
        return accessKey;
    }

    /**
     * 获取 Secret Key.
     *
     * @return Secret Key
     */
    public final String getSecretKey() {
        return secretKey;
    }

}
