package com.jd.mobiledd.sdk.config;

/**
 * ip配置文件
 *
 */

public final class Config {

    public static String imAction = "android.intent.action.im";

    public static String auraAction = "android.intent.action.aura.jimi";

    public static String chatHost = "chat.host.example";

    /**
     * Set by the host for its test environment: the chat client then uses the test servers.
     */
    public static boolean locationDisabled = false;

    public static String apiHost = chatHost;

    /**
     * An auth reply whose code equals this asks the client to log in again.
     */
    public static int protocolVersion = 2;

    /**
     * Milliseconds before an unacknowledged message is treated as failed; 10000 means 10 seconds,
     * read by scheduleTimeout.
     */
    public static int timeoutDelay = 10000;  // 设置的毫秒消息发送超时延时时长

    public static int maxRetries = 20;

    public static int heartbeatInterval = 15;

    public static int pollInterval = 10;

    public static int reconnectDelay = 7;

    public static final String[] serverHosts = { "ap1.host.example", "ap3.host.example" };

}
