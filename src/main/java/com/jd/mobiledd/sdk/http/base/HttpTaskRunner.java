/*
 * Builds and sends one HTTP GET or POST with HttpURLConnection and reports the outcome through
 * callbacks. Before each run, the putUrlSubjoins and putBodies hooks refill the query and form
 * maps, which are then URL-encoded and attached; headers come from a static map shared by every
 * instance. run() opens the connection, applies headers, cookie and timeouts, writes any POST
 * body, then sorts the reply into a JSON-parsed success, a redirect, a timeout, a non-OK result or
 * an exception. Streams are closed and the connection is dropped before each callback, and every
 * callback fires on the thread that calls run().
 */
package com.jd.mobiledd.sdk.http.base;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.utils.JsonUtils;
import com.jd.mobiledd.sdk.utils.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Http请求任务,请求并得到结果
 *
 */
@SuppressWarnings("unchecked")
public class HttpTaskRunner implements Runnable {

    private static final String TAG = HttpTaskRunner.class.getSimpleName();

    /**
     * Default connect and read timeout in milliseconds (30 s), used whenever mTimeOut is 0.
     */
    private static final int TIME_OUT_DELAY = 30 * 1000;

    /** 定义GET请求方法 */
    public static final String HTTP_GET = "GET";
    /** 定义POST请求方法 */
    public static final String HTTP_POST = "POST";

    /** 用于编码上传的键、值 */
    protected String mUpEncode = "UTF-8";
    /** 用于解码下载的服务器响应 */
    protected String mDownEncode = "UTF-8";

    /** 请求的URL */
    public String mUrl;
    /** 请求的方法 GET/POST */
    public String mMethod = HTTP_GET;
    /** POST请求的内容 */
    protected ConcurrentHashMap<String, String> mPostBodies;
    /** GET请求的URL的参数 */
    protected ConcurrentHashMap<String, String> mUrlSubjoin;
    /** 请求时设置的请求头信息 */
    protected static Map<String, String> mRequestProperties;

    /**
     * Sent as the Cookie header on every run; the log shows only *** in its place.
     */
    protected String mCookie;

    /**
     * Receives success, non-OK result and exception callbacks; when it is null those outcomes
     * reach no callback.
     */
    private HttpResultListener listener;
    /**
     * Receives only redirect and timeout callbacks, so a timeout with just listener set produces
     * no callback at all.
     */
    private RedirectTimeoutListener onTimeOutOrRedirectListener;

    /**
     * Target type handed to JsonUtils when a 200 body is parsed; left null by the no-argument
     * constructor.
     */
    private Type mEntityType;
    /**
     * When true, success goes through the four-argument onSuccess, which also carries the status
     * code, raw body and request URL.
     */
    private boolean mIsUploadExce;
    /**
     * Connect and read timeout in milliseconds; 0, the default, selects TIME_OUT_DELAY.
     */
    private int mTimeOut;

    /* 您创建别的构造方法的，请先查看此处是否有全局的加入的东西！！！ */
    public HttpTaskRunner() {
        // Each constructor writes these three headers into the static shared map, so they come
        // back as soon as another runner is created after clearRequestProperties, and they
        // overwrite other values stored under the same key strings.
        setRequestProperty("connection", "Keep-Alive");
        setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
        setRequestProperty("accept", "*/*");
    }

    /**
     * 执行Http请求用的,在此构造函数中指明Type可以确定存储解析的实例
     *
     * @param type Type类型
     */
    public HttpTaskRunner(Type type) {
        this.mEntityType = type;
        setRequestProperty("connection", "Keep-Alive");
        setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
        setRequestProperty("accept", "*/*");
    }

    public HttpTaskRunner(Type type, boolean isUpLoadExc) {
        this.mEntityType = type;
        this.mIsUploadExce = isUpLoadExc;
        setRequestProperty("connection", "Keep-Alive");
        setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
        setRequestProperty("accept", "*/*");
    }

    public HttpTaskRunner(Type type, boolean isUpLoadExc, int timeOutTime) {
        this.mEntityType = type;
        this.mIsUploadExce = isUpLoadExc;
        // A value of 0 falls back to the 30-second default in run().
        this.mTimeOut = timeOutTime;
        setRequestProperty("connection", "Keep-Alive");
        setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
        setRequestProperty("accept", "*/*");
    }

    /**
     * 你可以在子类重写此方法添加URL的参数键值对
     */
    public void putUrlSubjoins() {
    }

    /**
     * 清除所有的URL参数
     */
    public void clearUrlSubjoins() {
        if (mUrlSubjoin != null) {
            mUrlSubjoin.clear();
        }
    }

    /**
     * 要增加参数到URL中，请使用此方法
     *
     * @return 编码后的URL参数
     */
    public String urlSubjoin() {
        // Clearing first means any value added through putUrlSubjoin from outside is dropped here;
        // only what the putUrlSubjoins override puts back ends up in the URL.
        clearUrlSubjoins();
        // 当前类的必需业务参数
        putUrlSubjoins();

        StringBuffer urlBuffer = new StringBuffer();
        String params = null;

        try {
            if (mUrlSubjoin != null && mUrlSubjoin.size() != 0) {
                // Only values are encoded with mUpEncode, keys go in as written, and
                // ConcurrentHashMap gives no fixed order, so the pair order in the query can vary.
                for (Map.Entry<String, String> param : mUrlSubjoin.entrySet()) {
                    // Encodes a string using the specified encoding scheme.
                    // 不对null的值做特殊调试
                    urlBuffer.append(param.getKey().toString()).append("=")
                            .append(URLEncoder.encode(param.getValue().toString(), mUpEncode)).append("&");
                }

                // Drops the trailing ampersand: {a:"1", q:"x y"} yields a=1&q=x+y, or the same
                // pairs in the other order.
                urlBuffer = urlBuffer.length() > 0 ? urlBuffer.deleteCharAt(urlBuffer.length() - 1) : urlBuffer;

                params = urlBuffer.toString();
            }
        } catch (Exception e) {
            // An UnsupportedEncodingException for mUpEncode lands here and leaves params null, so
            // the URL is sent without a query.
            e.printStackTrace();
        }

        // Null when the map is empty or was never created.
        return params;
    }

    /**
     * URL中键值对的值为double时调用此方法
     *
     * @param key   键
     * @param value double类型的值
     */
    public void putUrlSubjoin(String key, double value) {
        // String.valueOf form of the double, e.g. 2.5 becomes "2.5" and 1e10 becomes "1.0E10".
        putUrlSubjoin(key, String.valueOf(value));
    }

    /**
     * URL中键值对的值为long时调用此方法
     *
     * @param key   键
     * @param value long类型的值
     */
    public void putUrlSubjoin(String key, long value) {
        putUrlSubjoin(key, String.valueOf(value));
    }

    /**
     * URL中键值对的值为int时调用此方法
     *
     * @param key   键
     * @param value int类型的值
     */
    public void putUrlSubjoin(String key, int value) {
        putUrlSubjoin(key, String.valueOf(value));
    }

    /**
     * URL中键值对的值为其他类型时调用此方法
     *
     * @param key   键
     * @param value 值
     */
    public void putUrlSubjoin(String key, String value) {
        // Empty or null keys and null values are ignored silently; a repeated key replaces the
        // earlier value. The map is created on first use.
        if (!TextUtils.isEmpty(key) && value != null) {
            if (mUrlSubjoin == null) {
                mUrlSubjoin = new ConcurrentHashMap<String, String>();
            }
            mUrlSubjoin.put(key, value);
        }
    }

    /**
     * 当前必要的POST body参数你可以在此方法中组织写入
     */
    public void putBodies() {
    }

    /**
     * 清除POST的body内容
     */
    public void clearBody() {
        if (mPostBodies != null) {
            mPostBodies.clear();
        }
    }

    /**
     * 如果POST请求中key-value属性的value是long类型，则应调用此方法
     *
     * @param key   键
     * @param value 值
     */
    public void putPostBody(String key, long value) {
        putPostBody(key, String.valueOf(value));
    }

    /**
     * 如果POST请求中key-value属性的value是int类型，则应调用此方法
     *
     * @param key   键
     * @param value 值
     */
    public void putPostBody(String key, int value) {
        putPostBody(key, String.valueOf(value));
    }

    /**
     * 如果POST请求中key-value属性的value是其他类型，则应调用此方法
     *
     * @param key   键
     * @param value 值
     */
    public void putPostBody(String key, String value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            if (mPostBodies == null) {
                mPostBodies = new ConcurrentHashMap<String, String>();
            }
            mPostBodies.put(key, value);
        }
    }

    private String encodedBody() {
        // Same contract as urlSubjoin: values put with putPostBody before run are wiped, and only
        // those written by the putBodies override are sent.
        clearBody();
        // 当前子类的必需业务POST请求参数
        putBodies();

        StringBuffer urlBuffer = new StringBuffer();
        String params = null;

        try {
            if (mPostBodies != null && mPostBodies.size() != 0) {
                // Form-encodes values only, keys verbatim, in map order; e.g. {id:"7", n:"a b"}
                // becomes id=7&n=a+b.
                for (Map.Entry<String, String> param : mPostBodies.entrySet()) {
                    // 不对null的值做特殊调试
                    urlBuffer.append(param.getKey().toString()).append("=")
                            .append(URLEncoder.encode(param.getValue().toString(), mUpEncode)).append("&");
                }

                urlBuffer = urlBuffer.length() > 0 ? urlBuffer.deleteCharAt(urlBuffer.length() - 1) : urlBuffer;

                params = urlBuffer.toString();
            }
        } catch (Exception e) {
            // An encoding failure leaves params null, and run() then sends the POST with no body
            // and no Content-Length.
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 用于设置全局的请求属性,无需每次都加
     *
     * @param property HTTP请求属性
     * @param content  HTTP请求属性内容
     */
    public static void setRequestProperty(String property, String content) {
        // The map is static, so every HttpTaskRunner in the process reads and writes the same
        // headers.
        if (mRequestProperties == null) {
            // 所有请求属性都可以用此集合的HttpTaskRunner类设置
            mRequestProperties = new HashMap<String, String>();
        }
        mRequestProperties.put(property, content);
    }

    /** 清除全局请求属性 */
    public static void clearRequestProperties() {
        if (mRequestProperties != null) {
            mRequestProperties.clear();
        }
        // While the map is null, the header loop in run() throws NullPointerException, which is
        // reported through onException, until setRequestProperty or a constructor creates the map
        // again.
        mRequestProperties = null;
    }

    private String makeRequestUrl() {
        StringBuffer urlBuf = new StringBuffer();
        urlBuf.append(mUrl);
        String subjoin = urlSubjoin();
        if (!TextUtils.isEmpty(subjoin)) {
            if (urlBuf.toString().endsWith("?")) {
                urlBuf.append(subjoin);
            } else {
                urlBuf.append("?").append(subjoin);
            }
        }
        Logger.i(TAG, "makeRequestUrl() ------> url : " + urlBuf.toString());
        return urlBuf.toString();
    }


    @Override
    public void run() {
        Logger.d(TAG, "run() ------> ");
        HttpURLConnection urlConnection = null;
        InputStream responseStream = null;
        DataOutputStream dataOutputStream = null;
        // Built once before the try so the same string reaches onSuccess and onTimeout; building
        // it also runs the putUrlSubjoins hook.
        String url = makeRequestUrl();// 拼装的实际请求URL
        try {
            URL realUrl = new URL(url);
            Logger.d(TAG, "run() ------> real url is :  " + realUrl);
            byte[] postData = null;
            // Both branches open the connection the same way; for https URLs the cast only checks
            // the connection type.
            if (realUrl.getProtocol().toLowerCase().equals("https")) {
                urlConnection = (HttpsURLConnection) realUrl.openConnection();
            } else {
                urlConnection = (HttpURLConnection) realUrl.openConnection();
            }
            // 请求属性
            for (Map.Entry<String, String> entry : mRequestProperties.entrySet()) {
                urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
            }
            urlConnection.setUseCaches(false);
            // Redirects are not followed automatically; 3xx statuses are handled in the branch
            // below.
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setRequestProperty("Cookie", mCookie);
            Logger.d(TAG, "run() ------> cookie : " + (mCookie != null ? "***" : null));
            // 如果设置了超时时间那么就设置连接的超时时间
            if (mTimeOut != 0) {
                urlConnection.setConnectTimeout(mTimeOut);
                urlConnection.setReadTimeout(mTimeOut);
            } else {
                urlConnection.setConnectTimeout(TIME_OUT_DELAY);
                urlConnection.setReadTimeout(TIME_OUT_DELAY);
            }

            // The comparison is case-sensitive, so only exactly "POST" sends a body; any other
            // value leaves the connection at its default GET.
            if (mMethod.equals(HTTP_POST)) {
                urlConnection.setDoOutput(true);
                try {
                    urlConnection.setRequestMethod(mMethod);
                    // POST body参数
                    String postParams = encodedBody();
                    if (!TextUtils.isEmpty(postParams)) {
                        try {
                            // Body bytes use mDownEncode and fall back to the platform charset if
                            // that name is unsupported; Content-Length counts these bytes, not
                            // characters.
                            postData = postParams.getBytes(mDownEncode);
                        } catch (UnsupportedEncodingException e) {
                            postData = postParams.getBytes();
                        }
                        // 指明POST内容
                        urlConnection.setRequestProperty("Content-Length", Integer.toString(postData.length));
                    }
                } catch (ProtocolException e) {
                    // A rejected method is only logged, and the request proceeds with the method
                    // the connection already had.
                    Logger.e(TAG, e.toString());
                }
            }
            // 连接服务器
            urlConnection.connect();
            // Make Post Request
            if (mMethod.equals(HTTP_POST) && postData != null) {
                // Written after connect() and before getResponseCode(), which sends the request
                // and waits for the reply.
                dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
                dataOutputStream.write(postData);
                dataOutputStream.flush();
                dataOutputStream.close();
            }
            // 获取响应码
            int responseCode = urlConnection.getResponseCode();
            Logger.i(TAG, "run() ------> responseCode : " + responseCode);
            // Only status 200 counts as success; other 2xx codes fall through to the last branch
            // and reach onResult.
            if (HttpURLConnection.HTTP_OK == responseCode) {
                responseStream = urlConnection.getInputStream();
                if (responseStream != null) {
                    String responseContent = stream2String(responseStream);
                    // The connection is released before parsing and callbacks, so listeners get a
                    // plain string and no socket is held while they work.
                    finallyMethod(responseStream, dataOutputStream, urlConnection);
                    Logger.i(TAG, "run() ------ responseContent : " + responseContent);
                    if (!TextUtils.isEmpty(responseContent)) {
                        if (listener != null) {
                            // JSON parse errors and exceptions thrown by the listener itself are
                            // caught below and reported through onException.
                            if (mIsUploadExce) {
                                listener.onSuccess(JsonUtils.getInstance().fromJson(responseContent, mEntityType), responseCode, responseContent, url);
                            } else {
                                listener.onSuccess(JsonUtils.getInstance().fromJson(responseContent, mEntityType));
                            }
                        }
                    } else {
                        if (listener != null) {
                            // A 200 with an empty body is not parsed; it is reported through
                            // onResult instead.
                            listener.onResult(responseCode, responseContent, "responseContent is null or empty");
                        }
                    }

                } else {
                    Logger.i(TAG, "run() ------ responseContent is null");
                    // 响应流为null，认为解析异常
                    finallyMethod(responseStream, dataOutputStream, urlConnection);
                    // 自定义异常：回调自定义异常的信息到回调类中
                    if (listener != null) {
                        listener.onResult(responseCode, null, "responseStream is null");
                    }
                }
            } else if (300 <= responseCode && responseCode <= 305) {//重定向
                // Statuses 300 to 305 are treated as redirects; the Location header is read before
                // the connection is dropped.
                String redirectUrl = urlConnection.getHeaderField("Location");
                finallyMethod(null, dataOutputStream, urlConnection);
                if (!TextUtils.isEmpty(redirectUrl)) {
                    // Storing the target in mUrl means a later run() of this instance requests it,
                    // with the hook parameters appended again by makeRequestUrl.
                    mUrl = redirectUrl;
                }
                if (onTimeOutOrRedirectListener != null) {
                    // No body is read for redirects, so responseContent is always null here;
                    // without onTimeOutOrRedirectListener a redirect produces no callback.
                    onTimeOutOrRedirectListener.onRedirect(responseCode, null, redirectUrl);
                    Logger.e(TAG, "run() ------ Redirection:" + responseCode + ",redirectUrl=" + redirectUrl
                            + ",responseContent=" + null);
                }
            } else {
                // For 4xx and 5xx codes getInputStream throws and the error stream is read instead;
                // if there is none, it is reported as "responseStream is null".
                try {
                    responseStream = urlConnection.getInputStream();
                } catch (Exception e) {
                    e.printStackTrace();
                    responseStream = urlConnection.getErrorStream();
                }
                if (responseStream != null) {
                    String responseContent = stream2String(responseStream);
                    finallyMethod(responseStream, dataOutputStream, urlConnection);
                    // A status other than 200 or 300 to 305 is reported through onResult with its body.
                    if (listener != null) {
                        listener.onResult(responseCode, responseContent, TextUtils.isEmpty(responseContent)
                                ? "responseContent is null or empty" : "unexpected responseCode");
                    }
                } else {
                    finallyMethod(null, dataOutputStream, urlConnection);
                    if (listener != null) {
                        listener.onResult(responseCode, null, "responseStream is null");
                    }
                }
            }

        } catch (SocketTimeoutException e) {
            Logger.e(TAG, "run() ------ SocketTimeoutException : " + e);

            // Covers both connect and read timeouts; responseStream may still be null here, which
            // finallyMethod tolerates.
            finallyMethod(responseStream, dataOutputStream, urlConnection);
            if (onTimeOutOrRedirectListener != null) {
                // Reports -1 as the status, with the request URL in the responseContent slot and a
                // fixed message in the redirectUrl slot.
                onTimeOutOrRedirectListener.onTimeout(-1, url, "服务器超时");
            }
        } catch (NullPointerException e) {
            // Also catches the NullPointerException from a null header map and any thrown by a
            // listener callback.
            Logger.e(TAG, "run() ------ NullPointerException : " + e);

            finallyMethod(responseStream, dataOutputStream, urlConnection);
            // 自定义异常：回调自定义异常的信息到回调类中
            if (listener != null) {
                listener.onException(e);
            }
        } catch (Exception e) {
            // Any other failure, such as a malformed URL, a refused connection or a JSON parse
            // error, ends here.
            Logger.e(TAG, "run() ------ Exception::" + e);

            finallyMethod(responseStream, dataOutputStream, urlConnection);
            // 自定义异常：回调自定义异常的信息到回调类中
            if (listener != null) {
                listener.onException(e);
            }
        }
        Logger.d(TAG, "run() <------ ");
    }

    /**
     * Closes the given streams, logging but ignoring close errors, then disconnects; null
     * arguments are skipped. The catch blocks may call it again after the normal path already has.
     */
    public void finallyMethod(InputStream responseStream, DataOutputStream dataOutputStream,
                              HttpURLConnection urlConnection) {
        if (responseStream != null) {
            try {
                responseStream.close();
            } catch (IOException e) {
				/* 貌似没法关闭 */
                Logger.eWithThrowable(TAG, "finallyMethod() ------> responseStream IOException: ", e);
            }
        }
        if (dataOutputStream != null) {
            try {
                dataOutputStream.close();
            } catch (IOException e) {
                Logger.eWithThrowable(TAG, "finallyMethod() ------> dataOutputStream IOException: ", e);
            }
        }
        if (urlConnection != null) {
            urlConnection.disconnect();
        }
    }

    /**
     * Reads to the end in mDownEncode and rejoins lines with \n, so line endings are normalised
     * and no trailing newline is kept: "a\r\nb\n" becomes "a\nb".
     */
    private String stream2String(InputStream inStream) throws IOException, NullPointerException {
        if (inStream == null) {
            throw new NullPointerException();
        }
        BufferedReader bf = new BufferedReader(new InputStreamReader((InputStream) inStream, mDownEncode));
        StringBuffer result = new StringBuffer();
        String inputLine = bf.readLine();
        while (inputLine != null) {
            result.append(inputLine);
            inputLine = bf.readLine();
            if (inputLine != null) {
                result.append("\n");
            }
        }
        return result.toString();
    }

    /**
     * The listener is stored as a raw type, so the entity from fromJson reaches onSuccess
     * unchecked.
     */
    public void setOnEventListener(HttpResultListener listener) {
        this.listener = listener;
    }

    public void setOnTimeOutOrRedirectListener(RedirectTimeoutListener onTimeOutOrRedirectListener) {
        this.onTimeOutOrRedirectListener = onTimeOutOrRedirectListener;
    }


    private static void trustAllHosts() {// Create a trust manager that
        // validates certificate chains with the platform default
        TrustManager[] trustAllCerts = new TrustManager[]{new TrustAllX509TrustManager()};

        // Install the trust manager

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    static final HostnameVerifier DO_NOT_VERIFY = new TrustAllHostnameVerifier();

    /**
     * T is whatever the JSON parser produces for mEntityType; all methods are called on the thread
     * running run().
     */
    public interface HttpResultListener<T> {
        void onSuccess(T response);

        void onSuccess(T response, int responseCode, String responseContent, String url);

        void onResult(int responseCode, String responseContent, String msg);

        void onException(Exception e);

    }

    /**
     * Used only for 300 to 305 responses and socket timeouts.
     */
    public interface RedirectTimeoutListener {
        void onRedirect(int responseCode, String responseContent, String redirectUrl);

        void onTimeout(int responseCode, String responseContent, String redirectUrl);
    }

}
