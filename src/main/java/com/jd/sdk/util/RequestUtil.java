/*
 * Builds the newline-joined strings that requests and out-links are signed over, and prepares
 * object keys and paths for URLs. Both signing methods share one builder and differ only in which
 * header fills the fourth line, found by lower-case name in the header map. encodePath and
 * formatObjectKey are independent helpers.
 */
package com.jd.sdk.util;

import com.jd.storage.constant.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * 请求签名串、对象路径和元数据名称的工具.
 */
public final class RequestUtil {

	/**
	 * 标准HTTP头，作为元数据时不加前缀（小写）.
	 */
	public static final Collection<String> standardMetadataKeys = Arrays.asList("content-type",
			"content-md5", "content-length", "content-language", "expires", "cache-control",
			"content-disposition", "content-encoding");

	/**
	 * 响应中作为元数据保留的HTTP头（小写）.
	 */
	public static final Collection<String> allowedHeaders = standardMetadataKeys;

	/**
	 * 请求的签名串: method\nContent-MD5\nContent-Type\nDate\nresource
	 * 头名称不分大小写，缺少的头为空串.
	 */
	public static String buildCanonicalString(String method, String resource, Map<String, Object> headers)
			throws UnsupportedEncodingException {
		return canonicalString(method, resource, headers, "date");
	}

	/**
	 * 外链的签名串: 与请求相同，但Date一行用Expires的值.
	 */
	public static String buildOutLinkCanonicalString(String method, String resource, Map<String, Object> headers)
			throws UnsupportedEncodingException {
		return canonicalString(method, resource, headers, "expires");
	}

	/**
	 * Example: method PUT, headers {Content-Type: text/plain, Date: D} and resource /b/k give PUT,
	 * an empty Content-MD5 line, text/plain, D and /b/k, joined by newlines.
	 */
	private static String canonicalString(String method, String resource, Map<String, Object> headers,
			String timeHeader) {
		StringBuilder buf = new StringBuilder();
		buf.append(method).append("\n");
		buf.append(headerValue(headers, "content-md5")).append("\n");
		buf.append(headerValue(headers, "content-type")).append("\n");
		buf.append(headerValue(headers, timeHeader)).append("\n");
		buf.append(resource);
		return buf.toString();
	}

	private static String headerValue(Map<String, Object> headers, String lowerCaseName) {
		// Keys are lower-cased before comparing, so Content-MD5 and content-md5 both match; if two
		// keys differ only in case, whichever the map yields first wins.
		for (Map.Entry<String, Object> entry : headers.entrySet()) {
			if (entry.getKey() != null && entry.getKey().toLowerCase().equals(lowerCaseName)) {
				return entry.getValue().toString();
			}
		}
		return "";
	}

	/**
	 * URL路径编码（UTF-8），保留路径分隔符，空格编码为%20.
	 */
	public static String encodePath(String path) {
		try {
			// URLEncoder does form encoding, so a space becomes + and is turned into %20 here,
			// while a literal + is already %2B and stays; each %2F then becomes
			// Constants.pathSeparator again.
			return URLEncoder.encode(path, Constants.charset).replace("+", "%20").replace("%2F", Constants.pathSeparator);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 对象key去掉开头的路径分隔符，使URL路径和签名资源中只有一个分隔符.
	 */
	public static String formatObjectKey(String objectKey) {
		// Loops instead of stripping once, so every leading separator goes; a key made only of
		// separators ends up empty.
		while (objectKey.startsWith(Constants.pathSeparator)) {
			objectKey = objectKey.substring(Constants.pathSeparator.length());
		}
		return objectKey;
	}

	/**
	 * 外链的对象名与上传时的对象key作同样处理.
	 */
	public static String normalizeObjectName(String objectName) {
		return formatObjectKey(objectName);
	}
}
