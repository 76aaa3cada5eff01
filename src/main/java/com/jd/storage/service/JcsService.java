package com.jd.storage.service;

import com.jd.storage.auth.Credentials;
import com.jd.storage.config.ConfigManager;
import com.jd.storage.constant.Constants;
import com.jd.jss.rest.RestServiceBase;
import com.jd.sdk.util.JssLog;

/**
 * jss服务基类
 */
public abstract class JcsService extends RestServiceBase {

    {
        // Runs for each service built, so it uses the settings of the last ConfigManager.init
        // (the storage host of the latest auth reply). ConfigManager.init must have been called
        // before, because the getters read a store that is null until then.
        Constants.defaultHost = ConfigManager.getInstance().getHostName();
        // The host name follows the configured host, replacing its own default.
        Constants.defaultHostName = Constants.defaultHost;
        Constants.defaultSocketTimeout = ConfigManager.getInstance().getSocketTimeOut();
        Constants.defaultConnectTimeout = ConfigManager.getInstance().getConnectTimeOut();
        Constants.appType = ConfigManager.getInstance().getAppType();
    }

    /**
     * jcs服务构造.
     *
     * @param credentials jcs服务密钥
     */
    public JcsService(final Credentials credentials) {
        super(credentials);
        JssLog.debug("JSS-SDK", "JCSService (),app type " + Constants.appType);
    }
}
