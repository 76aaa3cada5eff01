/*
 * Abstract base for storage services: loading the class copies the stored host name, timeouts and
 * app type from ConfigManager into CommonConstants, and each instance hands its credentials to
 * RestStorageService.
 */
package com.jd.jss.sdk.service;

import com.jd.jss.sdk.security.JCSCredentials;
import com.jd.jss.sdk.service.config.ConfigManager;
import com.jd.jss.sdk.service.constant.CommonConstants;
import com.jd.jss.sdk.service.impl.rest.httpclient.RestStorageService;
import com.jd.sdk.util.JssLog;

/**
 * JSS服务类
 */
public abstract class JCSService extends RestStorageService {

    static {
    	// Runs once at class load, so ConfigManager.init must be called before this class is first
    	// used, or the getters throw NullPointerException on the unset store.
    	CommonConstants.OUTLINK_DOMAIN=CommonConstants.CS_DEFAULT_HOSTNAME=ConfigManager.getInstance().getHostName();

    	CommonConstants.SOCKET_TIME_OUT_INIT=ConfigManager.getInstance().getTimeOut();
    	CommonConstants.CONNECT_TIME_OUT_INIT=ConfigManager.getInstance().getConnectTimeOut();
    	CommonConstants.APP_TYPE_VALUE=ConfigManager.getInstance().getAppType();
    }

    /**
     * 构造，用指定的用户凭证实例化一个新的服务对象
     * @param credentials 用户凭证
     */
    public JCSService(JCSCredentials credentials) {       
        super(credentials);  
        JssLog.debug("JSS-SDK","JCSService (),app type "+CommonConstants.APP_TYPE_VALUE);
    }


}
