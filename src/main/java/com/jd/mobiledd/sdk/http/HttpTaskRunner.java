/*
 * A base HTTP task that subclasses extend through hooks: buildUrl, putUrlSubjoins, putBodys,
 * makeCacheFileName and parse. execute first tries a cached string; if there is none, it queues
 * the runner on HttpTaskExecutor. run then builds the URL, sends GET or POST with the shared
 * static headers, reads the response as text, calls parse and posts a Message through a
 * main-thread Handler to the TaskEventListener. cancel sets a flag that run checks around the
 * response. Once set, run sends no message. When ProtocolFiles.loggingEnabled, it also records an
 * approximate byte count and text copy of the exchange.
 */
package com.jd.mobiledd.sdk.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.bitmap.StringCache;
import com.jd.mobiledd.sdk.monitor.ProtocolFiles;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.NetworkUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * Http 数据处理 执行类
 */
public class HttpTaskRunner implements Runnable {

    // for debug
    public static final String TAG = HttpTaskRunner.class.getSimpleName();
    public static final String CRLF = "\r\n";
    /**
     * Two bytes, added for each header line, body and blank separator line when traffic sizes are
     * estimated.
     */
    public static final int CRLF_SIZE = CRLF.getBytes().length;
    public static final String HTTP_GET = "GET";
    public static final String HTTP_POST = "POST";

    /**
     * mOpCode ends as CODE_OK, CODE_USER_CANCEL, TID_TIMEOUT, an HTTP status, or a negative code:
     * -2 no connection, -3 null stream, -20 null pointer with no content, -40 bad method, -60
     * other failure, -1000 parse failure. It stays CODE_NORMAL after a redirect.
     */
    public static final int TID_MSG = 0;
    public static final int TID_TIMEOUT = 2;

    public static final int CODE_OK = 0;
    public static final int CODE_NORMAL = -1;
    public static final int CODE_USER_CANCEL = 3;

    /**
     * Used for both the connect and read timeouts, in milliseconds.
     */
    public static final int TIME_OUT_DEALY = 10000;

    public String mUrl, mErrorInfo;
    public int responseCode = 0;
    public String responseContent = null;
    protected ArrayList<BasicNameValuePair> mUrlSubjoin;
    protected ArrayList<BasicNameValuePair> mPostBodyes;
    /**
     * Static, so all runners share these headers. Each constructor adds the three defaults again.
     */
    protected static Map<String, String> mRequestPropertys;
    protected String mFactRequestUrl;
    /**
     * Query and form parameters are percent-encoded with this charset. The response is decoded
     * with recv_encode, which is also used to turn the encoded POST body into bytes.
     */
    protected String encode = "gbk";
    protected String recv_encode = "UTF-8";
    /**
     * When true, run leaves mUrl as set and skips the buildUrl hook.
     */
    protected boolean mFixUrl = false;
    /**
     * Set by execute(true) and cleared after the cache is read or a result is reported, so each
     * execute call asks for the cache only once.
     */
    protected boolean mWhetherCache = false;
    protected boolean mFromCache = false;    // 是否从缓存获取数据
    //实现计流量情况
    protected int requestHeaderSize = 0;
    protected int postDateSize = 0;
    protected int responseHeaderSize = 0;
    protected int responseContentSize = 0;
    /**
     * Created only by computerRequestHeaderSize. The later post-data and response methods append
     * to it, so that method must run first in each request.
     */
    protected StringBuffer httpProtocolBuffer;
    protected String ctype;
    public String mMethod = HTTP_GET;
    /**
     * Set when the task is queued and cleared by feedbackMsg, by the stream-callback return and by
     * the cancelled ending of run.
     */
    protected boolean mTaskIsRunning = false;
    protected TaskEventListener mListener = null;
    protected ProcessResponseCallback mProcessResponseListener = null;


    /**
     * Made by the no-argument Handler constructor during field setup, so it binds to the
     * constructing thread's Looper. The constructor's main-thread check means onFinished runs on
     * the UI thread.
     */
    protected Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (null != mListener) {
                mListener.onFinished(msg);
            }

        }
    };

    private InterruptObject mInterruptObject = new InterruptObject();

    protected int mOpCode = CODE_NORMAL;

    /**
     * 任务返回信息的回调接口
     */
    public interface TaskEventListener {

        /**
         * 任务结束时回调函数
         *
         * @param msg msg.what 成功为CODE_OK;失败为错误码;<br>
         *            msg.arg2 为HttpURLConnection responseCode;<br>
         *            msg.obj 为HttpTaskRunner对象
         */
        public void onFinished(Message msg);

    }

    /**
     * 返回响应流回调
     */
    public interface ProcessResponseCallback {

    }

    /**
     * Other names the screens use for TaskEventListener.
     */
    public interface ResponseCallback extends TaskEventListener {
    }

    public interface IEventListener extends TaskEventListener {
    }


    /**
     * HttpTaskRunner can only be created on the main thread.
     */
    public HttpTaskRunner() {

        // Throws before any header is added if the runner is made on a worker thread.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalThreadStateException("HttpTaskRunner should only be created by the main thread.");
        }

        // The headers go into the static map shared by all runners. Putting the same keys again
        // only overwrites them, but these defaults replace any value a caller set earlier for
        // these keys.
        setRequestProperty("connection", "Keep-Alive"); // 维持长连接
        setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
        setRequestProperty("accept", "*/*"); // 允许接受的数据类型，*/* 即允许所有类型

    }
    /**
     * Hook run at the start of run when mFixUrl is false, so a subclass can set mUrl on the worker
     * thread.
     */
    protected void buildUrl(){


    };

    public boolean isFromCache() {
        return mFromCache;
    }

    /**
     * 对容量进行计算
     *
     * @param content
     * @return
     */
    protected int sizeComputer(String content) {
        if (content == null) {
            return 0;
        } else {
            // Counts bytes in the platform default charset, so the totals are estimates of what
            // went over the wire.
            return content.getBytes().length;
        }
    }

    /**
     * 用于计算上发数据流量
     *
     * @param httpConnection
     */
    protected void computerRequestHeaderSize(HttpURLConnection httpConnection) {
        if (ProtocolFiles.loggingEnabled) {
            httpProtocolBuffer = new StringBuffer();
            requestHeaderSize = 0;
            String requestHead;
            // URL.getFile gives the path plus query. For example, "GET /p?a=1 HTTP/1.1" is 19
            // bytes plus 2 for CRLF, adding 21.
            if (mMethod.equals(HTTP_POST)) {
                requestHead = String.format("POST %s HTTP/1.1", httpConnection.getURL().getFile());
            } else {
                requestHead = String.format("GET %s HTTP/1.1", httpConnection.getURL().getFile());
            }
            requestHeaderSize += sizeComputer(requestHead) + CRLF_SIZE;
            httpProtocolBuffer.append(requestHead).append(CRLF);
            String host = String.format("HOST: %s", httpConnection.getURL().getHost());
            requestHeaderSize += sizeComputer(host) + CRLF_SIZE;
            httpProtocolBuffer.append(host).append(CRLF);
            // This must run before connect: HttpURLConnection refuses to report request properties
            // once it is connected. Several values for one key are joined with no separator.
            Map<String, List<String>> properties = httpConnection.getRequestProperties();
            if (null != properties) {
                for (String str : properties.keySet()) {
                    List<String> strList = properties.get(str);
                    String val = null;
                    if (null != strList) {
                        StringBuilder builder = new StringBuilder();
                        for (String key : strList) {
                            builder.append(key);
                        }
                        val = String.format("%s: %s", str, builder.toString());
                    } else {
                        val = String.format("%s: ", str);
                    }
                    requestHeaderSize += sizeComputer(val) + CRLF_SIZE;
                    httpProtocolBuffer.append(val).append(CRLF);
                }
            }
            // Counts the blank line that ends the header block.
            requestHeaderSize += CRLF_SIZE;
            httpProtocolBuffer.append(CRLF);
        }
    }


    /**
     * 计算post数据大小
     *
     * @param postDate
     */
    protected void computerPostDataSize(String postDate) {
        if (ProtocolFiles.loggingEnabled) {
            postDateSize = 0;
            if (null != postDate) {
                // Needs httpProtocolBuffer from computerRequestHeaderSize, which run always calls
                // before this.
                postDateSize = sizeComputer(postDate) + CRLF_SIZE;
                httpProtocolBuffer.append(postDate).append(CRLF);
            }
        }
    }

    /**
     * 用于计算下行数据的头部流量
     *
     * @param httpConnection
     */
    protected void computerResponoseHeaderSize(HttpURLConnection httpConnection) {
        if (ProtocolFiles.loggingEnabled) {
            responseHeaderSize = 0;
            // HttpURLConnection keys the status line under a null key. The empty-key branch below
            // writes it without a "name: " prefix.
            Map<String, List<String>> headerFields = httpConnection.getHeaderFields();
            if (null != headerFields) {
                String headerItem = null;
                for (String key : headerFields.keySet()) {
                    List<String> data = headerFields.get(key);
                    if (null != data) {
                        StringBuilder builder = new StringBuilder();
                        for (String str : data) {
                            builder.append(str);
                        }
                        if (TextUtils.isEmpty(key)) {
                            headerItem = builder.toString();
                        } else {
                            headerItem = String.format("%s: %s", key, builder.toString());
                        }
                    } else {
                        if (!TextUtils.isEmpty(key)) {
                            headerItem = String.format("%s: ", key);
                        }
                    }
                    responseHeaderSize += sizeComputer(headerItem) + CRLF_SIZE;
                    httpProtocolBuffer.append(headerItem).append(CRLF);
                }
            }
            responseHeaderSize += CRLF_SIZE;
            httpProtocolBuffer.append(CRLF);
        }
    }


    /**
     * 用于计算下行数据流量
     *
     * @param content
     */
    protected void computerResponseContent(String content) {
        if (ProtocolFiles.loggingEnabled) {
            responseContentSize = 0;
            if (null != content) {
                // Counts the decoded response text, not the raw bytes received, so compressed or
                // re-encoded bodies are only approximated.
                responseContentSize = sizeComputer(content) + CRLF_SIZE;
                httpProtocolBuffer.append(content).append(CRLF);
            }
        }
    }

    /**
     * 用于计算流量监控
     */
    protected void computerFlow() {

    }


    /**
     * 任务是否正在执行
     *
     * @return 任务正在排队或正在连接时，返回true,否则返回false
     */
    public boolean isRunning() {
        return mTaskIsRunning;
    }

    /**
     * Put parameters to request URL. If some parameters need to be added,
     * override it.
     */
    public void putUrlSubjoins() {
    }

    // 清空urlSubjoin
    public void clearUrlSubjion() {
        if (null != mUrlSubjoin) {
            mUrlSubjoin.clear();
        }
    }

    // gen urlSubjoin
    @SuppressWarnings({"unchecked", "rawtypes"})
    public String urlSubjoin() {
        String result = null;

        // The list is cleared and then refilled through the putUrlSubjoins hook, so calling this
        // again, as a redirect does, never repeats parameters.
        clearUrlSubjion();
        putUrlSubjoins();
        try {
            // Any failure here, including an empty or missing list, is swallowed and the result
            // stays null. makeRequestUrl then adds no query.
            UrlEncodedFormEntity uf = new UrlEncodedFormEntity((List) mUrlSubjoin, encode);
            result = stream2String(uf.getContent());
        } catch (Exception e) {

        }
        return result;
    }

    //对请求的url后面的参数进行拼接
    public void putUrlSubjoin(String key, double value) {
        putUrlSubjoin(key, String.valueOf(value));
    }

    public void putUrlSubjoin(String key, long value) {
        putUrlSubjoin(key, String.valueOf(value));
    }

    public void putUrlSubjoin(String key, int value) {
        putUrlSubjoin(key, String.valueOf(value));
    }

    public void putUrlSubjoin(String key, String value) {
        // An empty key or null value is dropped silently. Repeated keys are all kept, in the order
        // added.
        if (!TextUtils.isEmpty(key) && (null != value)) {
            if (null == mUrlSubjoin) {
                mUrlSubjoin = new ArrayList<BasicNameValuePair>();
            }
            mUrlSubjoin.add(new BasicNameValuePair(key, value));
        }
    }

    /**
     * get取到post的body
     */
    public void putBodys() {
    }

    // 清空post body
    public void clearBody() {
        if (null != mPostBodyes) {
            mPostBodyes.clear();
        }
    }

    public void putPostBody(String key, long value) {
        putPostBody(key, String.valueOf(value));
    }

    public void putPostBody(String key, int value) {
        putPostBody(key, String.valueOf(value));
    }

    /**
     * 将filed和value添加到post的body中
     *
     * @param key
     * @param value
     */
    public void putPostBody(String key, String value) {
        if (!TextUtils.isEmpty(key) && (null != value)) {
            if (null == mPostBodyes) {
                mPostBodyes = new ArrayList<BasicNameValuePair>();
            }
            mPostBodyes.add(new BasicNameValuePair(key, value));
        }
    }

    // gen post body
    @SuppressWarnings({"unchecked", "rawtypes"})
    private String encodedBody() {
        String result = null;

        // Like urlSubjoin, the body is rebuilt from the putBodys hook on each call. If that fails,
        // null is returned and no body is sent.
        clearBody();
        putBodys();
        try {
            UrlEncodedFormEntity uf = new UrlEncodedFormEntity((List) mPostBodyes, encode);
            result = stream2String(uf.getContent());
        } catch (Exception e) {

        }
        return result;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private long getPostBodyLength() {
        long length = 0;
        try {
            UrlEncodedFormEntity uf = new UrlEncodedFormEntity((List) mPostBodyes, encode);
            length = uf.getContentLength();
        } catch (Exception e) {

        }
        return length;
    }

    /**
     * 采用Map<String,String>增加请求上下文属性
     */
    public static void setRequestProperty(String k, String v) {
        // Static: a header set here applies to every later request of every runner until
        // clearRequestProperty.
        if (null == mRequestPropertys) {
            mRequestPropertys = new HashMap<String, String>();
        }
        mRequestPropertys.put(k, v);
    }

    public static void clearRequestProperty() {
        if (null != mRequestPropertys) {
            mRequestPropertys.clear();
        }
        mRequestPropertys = null;
    }


    /**
     * 支持拉取流回调
     *
     * @param listener
     */
    public void setProcessResponseCallback(ProcessResponseCallback listener) {
        mProcessResponseListener = listener;
    }

    /**
     * Sets task event listener.<br>
     * Notice:Just support {@link #execute()}
     *
     * @param listener TaskEventListener which for after processing HttpResponse
     */
    public void setOnEventListener(TaskEventListener listener) {
        mListener = listener;
    }

    /**
     * Reset the task.
     */
    public void reset() {
        mErrorInfo = null;
        mInterruptObject.reset();
    }

    /**
     * Cancel the task.
     */
    public void cancel() {
        // Only sets the flag. run notices it at its next peekInterruptStatus or at the final
        // isInterrupted check, and then reports nothing to the listener.
        mInterruptObject.interrupt();//先置标识位，表示任务取消,如果任务正在连接与读取数据时会抛出InterruptedException
    }

    /**
     * Executes the task; when needCache is true, cached data is tried first.
     */
    public void execute(boolean needCache) {
        mWhetherCache = needCache;
        execute();
    }

    /**
     * 执行任务
     */
    public void execute() {
        /** 读取缓存数据 */
        if (mWhetherCache) {
            // The cache is skipped unless makeCacheFileName returns a non-empty name and
            // StringCache holds non-empty data for it.
            String cacheName = makeCacheFileName();
            if (!TextUtils.isEmpty(cacheName)) {
                String cacheData = StringCache.getString(JdImSdkWrapper.appContext(), cacheName);
                if (!TextUtils.isEmpty(cacheData)) {
                    try {
                        mFromCache = true;
                        mWhetherCache = false;
                        // A cache hit is parsed and reported on the caller's thread: the message
                        // has what=CODE_OK and arg2=0, and no network request is made. A
                        // JSONException from parse falls through to a normal network fetch.
                        parse(cacheData);
                        mOpCode = CODE_OK;
                        feedbackMsg(mOpCode, CODE_OK, 0);
                        return;
                    } catch (JSONException exception) {

                    }
                }
            }
        }

        mTaskIsRunning = true;
        mFromCache = false;
        // From here the work happens on the executor's single thread, so requests from all runners
        // are served one after another.
        HttpTaskExecutor.getInstance().execute(this);

    }

    /**
     * 反馈信息给UI线程
     *
     * @param code 返回码
     */
    private void feedbackMsg(int code, int arg1, int arg2) {
        // The message carries what=code, arg1=arg1, arg2=arg2 and obj=this. The listener reads
        // results such as responseContent from the runner itself.
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = code;
            msg.obj = this;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            mHandler.sendMessage(msg);
        }

        // 重置状态字
        mTaskIsRunning = false;
        mWhetherCache = false;
    }

    /**
     * 根据URL生成缓存文件名
     *
     * @return 缓存文件名
     */
    protected String makeCacheFileName() {
        // Returning null turns caching off for this task.
        return null;
    }

    /*
    * 构建整体请求url
    *
    * @return
    */
    public String makeRequestUrl() {

        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append(mUrl);
        String subjion = urlSubjoin();
        if (!TextUtils.isEmpty(subjion)) {
            if (sBuffer.toString().endsWith("?")) {
                sBuffer.append(subjion);
            } else {
                sBuffer.append("?").append(subjion);
            }
        }
        Logger.i("请求URL: ", sBuffer.toString());
        return sBuffer.toString();
    }

    @Override
    public void run() {
        /** The input stream which will be get from http processor */
        InputStream inputStream = null;

        //第一步：对变量进行初始化工作
        reset();
        mOpCode = CODE_NORMAL;
        if (!mFixUrl) {
            buildUrl();
        }
        mFactRequestUrl = makeRequestUrl();
        Logger.d(TAG, "HttpTaskRunner.Task->run->the url is =>" + mFactRequestUrl);
        // A null connection skips all request work and ends with mOpCode -2.
        HttpURLConnection httpConnection = NetworkUtil.openHttpConnection(mFactRequestUrl);
        if (null != httpConnection) {
            /** 设置请求属性 */
            Map<String, String> requestPropertys = mRequestPropertys;
            // Copies the shared static headers onto this connection. Per-request headers added
            // here, such as Content-Length, do not go into the shared map.
            Iterator<Map.Entry<String, String>> it = null != requestPropertys ? requestPropertys.entrySet().iterator() : null;
            while (null != it && it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                String key = entry.getKey();
                String value = entry.getValue();
                httpConnection.setRequestProperty(key, value);
            }
            httpConnection.setUseCaches(false);
            httpConnection.setDoInput(true);
            httpConnection.setConnectTimeout(TIME_OUT_DEALY);
            httpConnection.setReadTimeout(TIME_OUT_DEALY);
            /** 禁止自动重定向 */
            httpConnection.setInstanceFollowRedirects(false);

            /** POST METHOD */
            String param = null;
            byte[] data = null;
            if (mMethod.equals(HTTP_POST)) {
                httpConnection.setDoOutput(true);
                try {

                    httpConnection.setRequestMethod(mMethod);
                    param = encodedBody();
                    if (!TextUtils.isEmpty(param)) {
                        try {
                            // The percent-encoded body is ASCII-safe, so recv_encode only turns it
                            // into bytes. Content-Length is the length of that byte array.
                            data = param.getBytes(recv_encode);
                        } catch (UnsupportedEncodingException e) {
                            data = param.getBytes();
                        }
                        httpConnection.setRequestProperty("Content-Length", Integer.toString(data.length));
                    }

                } catch (ProtocolException protocolException) {
                    Logger.eWithThrowable(TAG, "HttpTaskRunner.ProtocolException;Un support protocol->", protocolException);
                    // -40 is later replaced if the request gets far enough to set a response-based
                    // code.
                    mOpCode = -40;
                }
            }
            // 计算请求头的长度
            computerRequestHeaderSize(httpConnection);
            try {
                httpConnection.connect();
                responseContent = null;
                if (mMethod.equals(HTTP_POST) && (null != data)) {
                    DataOutputStream outStream = new DataOutputStream(httpConnection.getOutputStream());
                    outStream.write(data);
                    outStream.flush();
                    outStream.close();
                    computerPostDataSize(param);
                }
                // Cancel checks come before and after the blocking getResponseCode, so a cancel
                // during the wait takes effect as soon as it returns.
                mInterruptObject.peekInterruptStatus();
                responseCode = httpConnection.getResponseCode();
                Logger.d(TAG, "HttpTaskRunner.responseCode is ->" + responseCode);
                mInterruptObject.peekInterruptStatus();
                /** response 2xx is normal codes; */
                if (responseCode >= 200 && responseCode <= 206) {
                    inputStream = httpConnection.getInputStream();
                    if (inputStream != null) {
                        // 有响应流回调时，无需解析响应内容。
                        if ( mProcessResponseListener != null) {
                            try{
                                mInterruptObject.peekInterruptStatus();
                                mOpCode = CODE_OK;
                            }catch (InterruptedException e) {
                                mOpCode = CODE_USER_CANCEL;
                            }
                            mTaskIsRunning = false;
                            mWhetherCache = false;
                            return;
                        }
                        responseContent = stream2String(inputStream);
                        mOpCode = CODE_OK;
                    } else {
                        mOpCode = -3;
                    }
                    //计算服务端响应头的长度
                    computerResponoseHeaderSize(httpConnection);
                    //计算返回的响应内容大小
                    computerResponseContent(responseContent);
                    computerFlow();
                }else if(302 == responseCode || 301 == responseCode){
                    String redirectPath = httpConnection.getHeaderField("Location");//跳转的目的地址
                    if(!TextUtils.isEmpty(redirectPath)){
                        mUrl = redirectPath;
                        mFactRequestUrl = makeRequestUrl();
                    }
                } else {
                    mOpCode = responseCode;
                }
            } catch (NullPointerException nullException) {
                Logger.d(TAG, "HttpTaskRunner.NullPointerException->" + nullException.getMessage());
                if(TextUtils.isEmpty(responseContent)){
                    mOpCode = -20;
                }
            } catch (InterruptedException interruptedException) {
                Logger.d(TAG, "HttpTaskRunner.InterruptedException->" + interruptedException.getMessage());
                mOpCode = CODE_USER_CANCEL;
            } catch (SocketTimeoutException timeoutException) {
                Logger.d(TAG, "HttpTaskRunner.SocketTimeoutException->" + timeoutException.getMessage());
                // A timeout reports TID_TIMEOUT (2) as the result code.
                mOpCode = TID_TIMEOUT;
            } catch (Exception exception) {
                Logger.d(TAG, "HttpTaskRunner.Exception->" + exception.getMessage());
                mOpCode = -60;
            } finally {
                // Runs on every exit from the try, including the early return, so the stream is
                // closed and the connection released each time.
                if (null != inputStream) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {

                    }
                }

                if (null != httpConnection) {
                    httpConnection.disconnect();
                }
            }
        } else {
            mOpCode = -2;
        }
        //检验server返回的数据是否可用
        if (mOpCode == CODE_OK) {
            // An empty successful body keeps mOpCode at CODE_OK but sets mErrorInfo. Listeners
            // should check both.
            if (!TextUtils.isEmpty(responseContent)) {
                Logger.d(TAG, "HttpTaskRunner.responseContent: " + responseContent);
                try {
                    parse(responseContent);
                } catch (JSONException | com.jd.mobiledd.sdk.json.lowjson.JSONException exception) {
                    // Either JSON library's exception makes the result -1000. networkError then
                    // sets the generic error text.
                    mOpCode = -1000;
                    networkError(mOpCode);
                }
            } else {
                mErrorInfo = "服务端返回异常，请稍候重试";
            }
        }
        // A cancelled task ends silently. Its running and cache flags are cleared here, since
        // feedbackMsg is not called.
        if (mInterruptObject.isInterrupted()) {
            mTaskIsRunning = false;
            mWhetherCache = false;
        } else {
            //将状态码及相关变量反馈给调用者
            feedbackMsg(mOpCode, CODE_OK, responseCode);
        }
    }
    /**
     * The error code is ignored; subclasses can override this to map codes to messages.
     */
    public void networkError(int errorCode){
        mErrorInfo = "网络请求发生异常，请确认网络正常";
    }

    private String stream2String(InputStream stream) throws IOException, NullPointerException {

        if (null == stream) {
            throw new NullPointerException();
        }

        BufferedReader reader_html = new BufferedReader(new InputStreamReader(stream, recv_encode));
        StringBuffer buffer_html = new StringBuffer();
        // Lines are rejoined with "\n" and the last line ending is dropped. For example,
        // "a\r\nb\n" becomes "a\nb".
        String smsg = reader_html.readLine();
        while (smsg != null) {
            buffer_html.append(smsg);
            smsg = reader_html.readLine();
            if (smsg != null) {
                buffer_html.append("\n");
            }
        }
        return buffer_html.toString();

    }

    /**
     * One instance per runner, shared by cancel on the caller's thread and run on the executor
     * thread. That is why the flag is volatile.
     */
    public class InterruptObject {

        /**
         * The task flag which has been interrupted, default value is false.
         */
        public volatile boolean mInterrupted = false;

        /**
         * Returns whether the task has been interrupted.
         */
        public boolean isInterrupted() {
            // Thread.interrupted also clears the thread's interrupt flag. An interrupt from
            // HttpTaskExecutor.clearInstance is therefore seen once here, without setting
            // mInterrupted.
            return mInterrupted || Thread.interrupted();
        }

        /**
         * Check out the interrupted status of the task.
         *
         * @throws InterruptedException If the task has been interrupted.
         */
        public void peekInterruptStatus() throws InterruptedException {

            if (isInterrupted()) {
                throw new InterruptedException("User was cancelled the thread");
            }
        }

        /**
         * Interrupt a task.
         */
        public void interrupt() {
            mInterrupted = true;
        }

        /**
         * Reset the task for execute again.
         */
        public void reset() {
            mInterrupted = false;
        }

    }


    /**
     * Hook for subclasses to turn the response or cached text into results. It is called on the
     * worker thread for network data and on the caller's thread for cache hits.
     */
    public void parse(String responseData) throws JSONException {

    }

}
