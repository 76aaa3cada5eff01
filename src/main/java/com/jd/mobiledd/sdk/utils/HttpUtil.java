package com.jd.mobiledd.sdk.utils;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP GET on the calling thread. The listener set last gets the answered connection (it
 * reads the response there) or the error.
 */
public final class HttpUtil {

    public interface HttpListener {
        void onSuccess(HttpURLConnection urlConnection);

        void onError(Exception e);
    }

    private static HttpListener listener;

    public static void setHttpListener(HttpListener httpListener) {
        listener = httpListener;
    }

    /**
     * params are added to the url's query and headers to the request; either may be null.
     */
    public static void doGetTask(String url, Map<String, String> params, Map<String, String> headers) {
        HttpURLConnection connection = null;
        try {
            StringBuilder fullUrl = new StringBuilder(url);
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    fullUrl.append(fullUrl.indexOf("?") < 0 ? "?" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                            .append("=").append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            }
            connection = NetworkUtil.openHttpConnection(fullUrl.toString());
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            connection.connect();
            listener.onSuccess(connection);
        } catch (Exception e) {
            listener.onError(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
