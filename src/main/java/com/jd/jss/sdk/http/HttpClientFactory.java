/*
 * Builds a new Apache HttpClient on each call: an http-only socket registry feeds a pooling
 * connection manager, and a default request config applies the connect and socket timeouts from
 * Constants.
 */
package com.jd.jss.sdk.http;

import com.jd.storage.constant.Constants;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * 创建存储服务使用的HttpClient，超时取自存储配置.
 * 存储地址都是 http://，只注册 http；默认的 https 工厂会用到 Android 自带的
 * org.apache.http.conn.ssl 旧类，在 Android 上无法创建.
 */
public final class HttpClientFactory {

	public static HttpClient getHttpClient() {
		// A URL with the https scheme finds no socket factory in this registry, so such requests
		// fail before connecting.
		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory())
				.build();
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(Constants.defaultConnectTimeout)
				.setSocketTimeout(Constants.defaultSocketTimeout)
				.build();
		// Each call makes its own pool, so connections are reused only among requests sent through
		// the same returned client.
		return HttpClientBuilder.create()
				.setConnectionManager(new PoolingHttpClientConnectionManager(registry))
				.setDefaultRequestConfig(config)
				.build();
	}
}
