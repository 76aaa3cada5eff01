/*
 * Gathers SDK-wide settings as public static fields, most of them mutable. The host, timeout and
 * app type defaults are overwritten at runtime from the configuration store. The *Key strings name
 * entries in that store, and debug decides whether StorageServiceBase turns on logging.
 */
package com.jd.storage.constant;

/**
 * 常量类.
 */
public final class Constants {

    public static boolean debug = false;

    public static String sdkVersion = "JSSSDK/2.0.7";

    // 默认主机地址
    public static String defaultHost = "172.17.55.82";

    // 平台服务点名称
    public static String platformName = "platform";

    // 外链域名称
    public static String outLinkName = "outLinkServicePoint";

    // 路径分隔符
    public static String pathSeparator = "/";

    // 外链查询标记
    public static String queryMark = "?";

    public static int defaultSocketTimeout = 30000; //milliseconds

    // 连接默认超时时间 milliseconds
    public static int defaultConnectTimeout = 10000;

    public static char space = ' ';

    public static String configFileName = "jss_config.properties";

    public static String hostNameKey = "HOST_NAME";

    public static String socketTimeOutKey = "SOCKET_TIME_OUT";

    public static String connectTimeOutKey = "CONNECT_TIME_OUT";

    /**
     * These are the string fallbacks ConfigManager parses when the store lacks a timeout. The
     * parsed number then replaces the int defaults above, so defaultSocketTimeout can change from
     * 30000 to 10000.
     */
    public static String defaultSocketTimeoutValue = "10000";

    public static String defaultConnectTimeoutValue = "10000";

    public static String charset = "UTF-8";

    public static String defaultHostName = "storage.example";

    public static int appType = 0;

    public static int defaultAppType = 0;

}
