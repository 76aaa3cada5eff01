/*
 * Keeps the SDK's host and timeout settings in a preference store behind one shared instance. init
 * builds the store from Constants.configFileName, writes the given host name and connect timeout,
 * then calls setVersionFlag with the "APP_TYPE" key. The getters read from that store and fall
 * back to Constants defaults for keys that are absent. The store is only assigned in init, so
 * every getter needs init to have run first on the instance from getInstance.
 */
package com.jd.storage.config;

import android.content.Context;

import com.jd.storage.constant.Constants;
import com.jd.sdk.util.JssLog;
import com.jd.sdk.util.PreferenceStore;

/**
 * 应用程序配置管理类
 */
public final class ConfigManager {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static ConfigManager INSTANCE = new ConfigManager();

    private String tag = "JSS-SDK";

    private PreferenceStore config;

    private Context context;

    public final void init(final Context context, final String hostName, final String connectTimeout) {
        JssLog.debug(tag, "ConfigManager appType:2, host:" + hostName + ", timeout:" + connectTimeout);
        this.context = context;
        config = new PreferenceStore(this.context, Constants.configFileName);
        //default config
        config.saveString(Constants.hostNameKey, hostName);
        // Only host and connect timeout are written here, so getSocketTimeOut reads a value stored
        // earlier or falls back to its default.
        config.saveString(Constants.connectTimeOutKey, connectTimeout);
        config.setVersionFlag("APP_TYPE");
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public final String getHostName() {
        String host = config.getString(Constants.hostNameKey, Constants.defaultHost);
        JssLog.debug(tag, "getHostName:" + host);
        return host;
    }

    public final int getSocketTimeOut() {
        return Integer.valueOf(config.getString(Constants.socketTimeOutKey, Constants.defaultSocketTimeoutValue));
    }

    public final int getConnectTimeOut() {
        // Integer.valueOf throws NumberFormatException for text that is not a decimal integer, for
        // example a connectTimeout of "10s" passed to init.
        return Integer.valueOf(config.getString(Constants.connectTimeOutKey, Constants.defaultConnectTimeoutValue));
    }

    public final int getAppType() {
        int appType = config.getInt("APP_TYPE", Constants.defaultAppType);
        JssLog.debug(tag, "ConfigManager() getAppType: " + appType);
        return appType;
    }

}
