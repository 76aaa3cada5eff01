package com.jd.mobiledd.sdk.config;

/**
 * HTTP API settings: the base URL of the chat service's API (set from the chat host once
 * connected) and the switches for the test and open-API environments.
 */
public final class ApiConfig {

    public static String baseUrl = "http://" + Config.chatHost;

    public static boolean isTest = false;

    public static boolean isOpenApi = false;

}
