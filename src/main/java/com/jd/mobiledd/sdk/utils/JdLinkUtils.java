package com.jd.mobiledd.sdk.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class JdLinkUtils {
    
    /***
     * 是否是清洗过的url
     */
    public static boolean isCleanUrl(String content) {
        if(TextUtils.isEmpty(content)) return false;
        
        String url = extractUrl(content);
        return url.length() >= content.length();
    }

    public static String extractUrl(String content) {
        String url = "";

        // Null or empty input gives "" rather than null.
        if (TextUtils.isEmpty(content)) return url;
        
        // 清洗url
        int startIndex = content.indexOf("http://");
        if (startIndex >= 0) {
            content = content.substring(startIndex);
        }
        startIndex = content.indexOf("https://");
        if (startIndex >= 0) {
            content = content.substring(startIndex);
        }
        startIndex = content.indexOf(".html");
        if (startIndex > 0) {
            content = content.substring(0, startIndex + 5);
        }

        url = content;
        return url;
    }
    
    /***
     * 是否是商品链接
     */
    public static boolean isItemUrl(String content) {
        
        if(TextUtils.isEmpty(content)) {
            return false;
        }
        
        String url = extractUrl(content);

        // 再次清洗url
        int startIndex = url.indexOf("http://");
        if (startIndex >= 0) {
            url = url.substring(startIndex);
        }
        startIndex = url.indexOf("https://");
        if (startIndex >= 0) {
            url = url.substring(startIndex);
        }
        startIndex = url.indexOf(".html");
        if (startIndex > 0) {
            url = url.substring(0, startIndex + 5);
        }
        
        //判断是否是商品链接
        Pattern pattern = Pattern.compile("^(http|https)://item.shop.example/([0-9]+)\\.html$");
        Matcher matcher = pattern.matcher(url);
        
        return matcher.matches();
    }
    
    /***
     * 是否为促销链接
     */
    public static boolean isSaleActivityUrl(String content) {
        
        if(TextUtils.isEmpty(content)) {
            return false;
        }
        String url = extractUrl(content);

        // 再次清洗url
        int startIndex = url.indexOf("http://");
        if (startIndex >= 0) {
            url = url.substring(startIndex);
        }
        startIndex = url.indexOf("https://");
        if (startIndex >= 0) {
            url = url.substring(startIndex);
        }
        startIndex = url.indexOf(".html");
        if (startIndex > 0) {
            url = url.substring(0, startIndex + 5);
        }
        
        //判断是否是促销链接
        Pattern pattern = Pattern.compile("^(http|https)://sale.shop.example/(app/act|act|m/act)/([a-zA-Z0-9]+)\\.html$");
        Matcher matcher = pattern.matcher(url);
        
        return matcher.matches();
    }
}
