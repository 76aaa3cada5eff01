/*
 * Uploads one image file as a multipart/form-data POST on the HTTP task executor, reports start,
 * progress and outcome through ProgressListener, and builds image URLs from returned path tails.
 * Callers must call uploadFile first, which stores the path, listener and target URL and clears
 * the stop flag, and then execute, which hands run to HttpTaskExecutor. cancel sets the volatile
 * STOP flag, which run checks between chunks and again after sending. run first tries to re-save
 * the image into the image cache directory and uploads that copy when it succeeds. It reads code,
 * desc and path from the JSON reply. The static helpers splitUrl, splitTail, isTailUrl and makeUrl
 * turn a "jfs…" tail into a full image URL, with a host picked at random and a quality chosen by
 * network type.
 */
package com.jd.mobiledd.sdk.http.protocol;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.cache.BitmapCache;
import com.jd.mobiledd.sdk.http.HttpTaskExecutor;
import com.jd.mobiledd.sdk.utils.BitmapToolkit;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.NetworkUtil;
import com.jd.mobiledd.sdk.utils.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

/**
 *<PRE>图片上传协议处理 类 · PROTOCOL</PRE>
 *<PRE> LOGIC
 * |- uploadFile 设置上传文件
 * |- cancel 取消上传
 *</PRE>
 */

public class TBitmapUploader implements Runnable {
    private static final String TAG = TBitmapUploader.class.getSimpleName();
    public static final int SIZE_SEND_IMAGE = 200;
    public static final int SIZE_SEND_IMAGE_WIDTH = 1280;
    public static final int SIZE_SEND_IMAGE_HEIGHT = 720;
    private static final String mMethod = "POST";
    private static final int IO_BUFFER_SIZE = 4 * 1024;// 缓冲大小
    private static final String PREFIX = "--";
    private static final String LINE_END = "\r\n";
    /**
     * Created once when the class loads and shared by every upload. The same value goes into the
     * Content-Type header and the body delimiters, which must match for the server to split the
     * parts.
     */
    private static final String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
    /**
     * run post-decrements this in its loop condition, so a value of 1 allows exactly one attempt.
     */
    private static final int RETRY_TIME = 1;// 重试次数
    /**
     * volatile so that a cancel() call from another thread is seen by the chunk loop in run.
     */
    private volatile boolean STOP = false;
    // ---------------上传所需参数
    private static ArrayList<String> mUrls;// 域名列表
    private String mUploadFilePath;// 上传的文件路径
    private String mUrl;// 上传的地址
    /**
     * Copied into mUrl by uploadFile, so changing it afterwards does not redirect an upload that
     * is already set up.
     */
    public static String uploadUrl = "https://upload.example/file/uploadImg.action";
    public ProgressListener mProgressListener;// 进度回调

    // ---------------End上传所需参数
    private String mResultUrlTail;// 返回线上的后缀地址
    /**
     * Holds the server's desc, or a local message on failure. Listeners receive only the file path
     * and the returned tail.
     */
    private String mResultDesc;// 返回描述

    /**
     * 设置上传文件
     *
     * @param uploadFilePath 上传文件的路径
     * @param listener       进度回调
     */
    public void uploadFile(final String uploadFilePath, ProgressListener listener) {
        // Clearing STOP lets an instance that was cancelled before be used again. This must happen
        // before execute(), because run reads these fields.
        this.mUploadFilePath = uploadFilePath;
        this.mProgressListener = listener;
        STOP = false;
        mUrl = uploadUrl;
    }

    /**
     * Runs the upload on the HTTP task thread.
     */
    public void execute() {
        HttpTaskExecutor.getInstance().execute(this);
    }

    /**
     * 取消上传
     */
    public void cancel() {
        // Takes effect at the next chunk read. If the body has already been sent, the check after
        // the send loop still reports the upload as failed.
        STOP = true;
    }

    /**
     * @param is        The input is {@link InputStream} object.
     * @param encodeing The encoding format of content of input stream. for
     *                  example: <tt><i>UTF-8</i></tt>, <tt><i>gb2312</i></tt>.
     * @return Returns string from a <tt><i>InputStream</i></tt> object.
     * @throws IOException if an I/O error occurs.
     * @see InputStream
     */
    public static String readAsString(InputStream is, String encodeing) throws IOException {
        // Removes every CR and LF so that the JSON reply arrives as a single line. readAsBytes
        // closes the stream.
        byte[] b = readAsBytes(is);
        String result = new String(b, encodeing);
        result = result.replaceAll("\\r", "");
        result = result.replaceAll("\\n", "");
        return result;
    }

    /**
     * Reads 1 KB at a time until read returns -1 and then closes the input stream. An empty stream
     * gives a zero-length array.
     */
    public static byte[] readAsBytes(InputStream is) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        while ((len = is.read(data)) != -1) {
            outputStream.write(data, 0, len);
        }
        byte[] result = outputStream.toByteArray();
        outputStream.close();
        is.close();
        return result;
    }

    @Override
    public void run() {

        // 开始联网
        mResultUrlTail = null;
        // Results are cleared at the start of each run so that values from an earlier upload
        // cannot decide this one's outcome.
        mResultDesc = null;
        boolean isSuccess = false;
        HttpURLConnection httpurlConnection = null;
        DataOutputStream outStream = null;
        FileInputStream inStream = null;
        StringBuilder fileExplain = null;
        StringBuilder fileExplainEnd = null;
        byte[] read_buf = null;// 从文件读取buffer
        long uploadSize = 0;// 上传进度
		File compressHttpsFile = null;
		String tempPath = null;
        // 组装文件头

        fileExplain = new StringBuilder();
        fileExplainEnd = new StringBuilder();
        // The part header is "--BOUNDARY", CRLF, a Content-Disposition line naming the form field
        // "upload" and the file name, a Content-Type line and a blank line. The trailer on the
        // next lines is CRLF, "--BOUNDARY--" and CRLF, which closes the multipart body.
        fileExplain.append(PREFIX).append(BOUNDARY).append(LINE_END);
        fileExplain.append(
                "Content-Disposition:form-data; name=\"upload\"; filename=\"" + StorageUtils.getFileNameFromPath(mUploadFilePath))
                .append("\"")
                .append(LINE_END);
        fileExplain.append("Content-Type:image/pjpeg");
        fileExplain.append(LINE_END).append(LINE_END);
        fileExplainEnd.append(LINE_END).append(PREFIX).append(BOUNDARY).append(PREFIX).append(LINE_END);
        Logger.d(TAG, "----------------fileExplain_startBoundary" + "\n\n");
        Logger.d(TAG, fileExplain.toString());
        Logger.d(TAG, "----------------end----------fileExplain" + "\n\n");
        Logger.d(TAG, "----------------fileExplain_endBoundary" + "\n\n");
        Logger.d(TAG, fileExplainEnd.toString());
        Logger.d(TAG, "----------------end----------fileExplainEnd" + "\n\n");
        File uploadFile = null;
        // When the path is empty, nothing is sent and no listener callback fires, only a log line.
        if (!TextUtils.isEmpty(mUploadFilePath)) {
            // 如果临时文件生成成功，则把临时文件作为文件进行上传
			compressHttpsFile = null;
			 // An empty result means the re-encoded copy could not be made, so the original file
			 // is uploaded. This choice later becomes the isCompress flag in onUploadSuccess.
			 tempPath = tmpPath();
            if (!TextUtils.isEmpty(tempPath)) {
                compressHttpsFile = new File( tempPath);
                uploadFile = compressHttpsFile;
            } else {
                uploadFile = new File(mUploadFilePath);
            }

            // 尝试RETRY_TIME次发送
            int retry = RETRY_TIME;
            // With retry = 1: 0 < 1 holds and retry becomes 0; on the next check 0 < 0 fails. So
            // there is one attempt unless RETRY_TIME is raised.
            while (isSuccess == false && 0 < retry--) {
                if (mProgressListener != null) {
                    final long length = uploadFile.length();
                    // Called once per attempt, before any connection is opened.
                    mProgressListener.onUploadStart();
                }

                // A null connection only records a message, and the loop condition decides whether
                // to try again.
                httpurlConnection = NetworkUtil.openHttpConnection(mUrl);// 打开远程连接
                if (null != httpurlConnection) {
                    try {
                        // Chunked mode sends the body in 4096-byte chunks without needing the
                        // total length up front.
                        httpurlConnection.setChunkedStreamingMode(IO_BUFFER_SIZE);
                        httpurlConnection.setRequestMethod(mMethod);
                        // Connect and read timeouts are 30 seconds each.
                        httpurlConnection.setConnectTimeout(30000);
                        httpurlConnection.setReadTimeout(30000);
                        // 设置连接属性
                        httpurlConnection.setDoInput(true);
                        httpurlConnection.setDoOutput(true);
                        httpurlConnection.setUseCaches(false);
                        // 设置请求属性
                        httpurlConnection.setRequestProperty("Charsert", "UTF-8");
                        httpurlConnection.setRequestProperty("Content-Type",
                                "multipart/form-data; boundary=" + BOUNDARY);
                        httpurlConnection.setRequestProperty("Pragma", "no-cache");
                        httpurlConnection.setRequestProperty("Cache-Control", "no-cache");
                        httpurlConnection.setRequestProperty("User-Agent",
                                "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
                        httpurlConnection.setRequestProperty("Connection", "Keep-Alive");
                        httpurlConnection.setRequestProperty("Accept", "*/*");
                        // 接口：发送数据
                        httpurlConnection.connect();
                        outStream = new DataOutputStream(httpurlConnection.getOutputStream());
                        // 先发送文件头
                        outStream.write(fileExplain.toString().getBytes());
                        // 循环发送数据，文件对象

                        inStream = new FileInputStream(uploadFile);
                        Logger.d(TAG, "TBitmapUploader.run()->in.available :" + String.valueOf(inStream.available()) + " ------");
                        read_buf = new byte[IO_BUFFER_SIZE];
                        int len = -1;
                        // STOP is checked after each read and before the chunk is written, so
                        // cancelling sends no further data.
                        while ((len = inStream.read(read_buf, 0, IO_BUFFER_SIZE)) != -1) {
                            // 判断是否取消
                            if (STOP) {
                                if (inStream != null) {
                                    try {
                                        inStream.close();
                                    } catch (IOException e) {
                                    }
                                    inStream = null;
                                }
                                if (httpurlConnection != null) {
                                    httpurlConnection.disconnect();
                                    httpurlConnection = null;
                                }
                                if (mProgressListener != null) {
                                    mProgressListener.onUploadFailed(mUploadFilePath);
                                }
                                // Returning inside try still runs the finally block below, so the
                                // temporary copy is deleted on cancel as well.
                                return;
                            }
                            outStream.write(read_buf, 0, len);// 循环发送
                            outStream.flush();
                            // 计算进度长度
                            uploadSize += len;

                            // Clamps progress so it never goes above the file length. Example for
                            // a 10000-byte file: 4096, then 8192, then 10000 after the final
                            // 1808-byte chunk.
                            if (uploadSize >= uploadFile.length()) {
                                uploadSize = uploadFile.length();
                            }

                            if (mProgressListener != null) {
                                // Runs on the executor thread, not the caller's thread.
                                mProgressListener.onUploadProgress(uploadSize, uploadFile.length());
                            }

                        }

                        // 发送文件尾
                        outStream.write(fileExplainEnd.toString().getBytes());
                        outStream.flush();
                        // 关闭流
                        outStream.close();
                        // 接收服务器返回的信息
                        int responseCode = httpurlConnection.getResponseCode();
                        Logger.i(TAG, "TBitmapUploader.run()->responseCode :" + responseCode + " ------");
                        // Only HTTP 200 is parsed. Any other status stores a message containing
                        // the code and leaves isSuccess false.
                        if (responseCode == 200) {
                            String responseContent = readAsString(httpurlConnection.getInputStream(), "UTF-8");
                            Logger.i(TAG, "TBitmapUploader.run()->responseContent :" + responseContent + " ------");
                            // 剖析返回
                            JSONObject jsonResponse = new JSONObject(responseContent);
                            // desc and path are read even when code is not 0. If path is missing,
                            // getString throws and the generic catch below handles it. isSuccess
                            // may already be true at that point, but the empty tail still leads to
                            // failure at the end of run.
                            if (jsonResponse.getInt("code") == 0) {
                                // 成功
                                isSuccess = true;
                            }
                            // 无论成功与否都读取描述和路径
                            mResultDesc = jsonResponse.getString("desc");
                            mResultUrlTail = jsonResponse.getString("path");
                        } else {
                            // 失败
                            mResultDesc = String.format("服务端返回异常，错误码%d", responseCode);

                        }
                    } catch (MalformedURLException e) {
                        Logger.eWithThrowable(TAG, "TBitmapUploader.MalformedURLException;Invalid url format ------", e);
                        mResultDesc = "非法的URL请求地址";
                    } catch (ProtocolException e) {
                        Logger.eWithThrowable(TAG, "TBitmapUploader.ProtocolException;Un support protocol ------", e);
                        mResultDesc = "请求协议错误";
                    } catch (IOException e) {
                        Logger.eWithThrowable(TAG, "TBitmapUploader.IOException ------", e);
                        mResultDesc = "网络输入中断异常";
                    } catch (NullPointerException e) {
                        Logger.eWithThrowable(TAG, "TBitmapUploader.NullPointerException ------", e);
                        mResultDesc = "请求发生异常";
                    } catch (Exception e) {
                        Logger.d(TAG, "Exception ------ " + e);
                        mResultDesc = "请求发生异常";
                    } finally {
                        // Runs after every attempt, whether it succeeded, failed or was cancelled.
                        // It releases the file stream and the connection and removes the
                        // re-encoded copy.
                        if (inStream != null) {
                            try {
                                inStream.close();
                            } catch (IOException e) {
                            }
                            inStream = null;
                        }
                        if (httpurlConnection != null) {
                            httpurlConnection.disconnect();
                            httpurlConnection = null;
                        }

						new File(tempPath).delete();
                    }
                } else {
                    // 创建连接失败
                    mResultDesc = "创建连接失败";
                }

            } // 尝试多次发送

            // A cancel seen after the loop is reported as failure, even if the server accepted the
            // file.
            if (STOP) {
                if (mProgressListener != null) {
                    mProgressListener.onUploadFailed(mUploadFilePath);
                }
                return;
            }
            // Success needs both code 0 and a non-empty path. Anything else, including failure to
            // connect, calls onUploadFailed once.
            if (isSuccess == false || TextUtils.isEmpty(mResultUrlTail)) {
                // 失败
                if (mProgressListener != null) {
                    mProgressListener.onUploadFailed(mUploadFilePath);// 通知回调失败
                }
                return;
            } else {
                // 成功
                if (mProgressListener != null) {
                    // The third argument is true when the re-encoded copy, not the original file,
                    // was sent.
                    mProgressListener.onUploadSuccess(mUploadFilePath, mResultUrlTail, !TextUtils.isEmpty(tempPath));// 通知回调成功
                }
                return;
            }

        } else {
            Logger.d(TAG, "TBitmapUploader.run()-> :mUploadFilePath is null  ------");
        }
    }

    /**
     * 上传监听 ProgressListener. A cancelled upload is reported as failed.
     */
    public interface ProgressListener {

        /**
         * 开始上传文件
         */
        public void onUploadStart();

        /**
         * 进度
         *
         * @param uploaded 已发送的字节数
         * @param size     文件大小
         */
        public void onUploadProgress(long uploaded, long size);

        /**
         * 失败
         *
         * @param filePath 上传文件的路径
         */
        public void onUploadFailed(String filePath);

        /**
         * 成功
         *
         * @param filePath   上传文件的路径
         * @param returnPath 上传后返回的地址后缀
         * @param isCompress 是否上传了重新编码的临时文件
         */
        public void onUploadSuccess(String filePath, String returnPath, boolean isCompress);

    }

    /** 提取以jfs开头的尾部地址，并生成拉取图片地址 * */

    public static String splitUrl(String url, int width, int height, String defPic, Context context) {
        if (!TextUtils.isEmpty(url)) {
            String tmp = splitTail(url);
            if (TBitmapUploader.isTailUrl(tmp)) {
                tmp = TBitmapUploader.makeUrl(width, height, tmp, defPic);
                url = tmp;
            }
        }
        return url;
    }

    public static String splitTail(String url) {
        if (!TextUtils.isEmpty(url)) {
            String tmp = url.toLowerCase();
            if (tmp.startsWith("http://")) {
                int id = tmp.indexOf("jfs");
                if (id > 0) {
                    url = url.substring(id, url.length());
                }
            }
        }
        return url;
    }

    /**
     * Case-insensitive. Null or empty input gives false.
     */
    public static boolean isTailUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            String tmp = url.toLowerCase();
            return tmp.startsWith("jfs");
        } else {
            return false;
        }
    }

    /**
     * 根据图片的尾部地址生成合成的拉取图片地址
     *
     * @param tail       图片的尾部地址
     * @param defLinePic 图片质量，为空时按网络类型决定
     * @param context    调用的界面
     * @return 返回根据规则生成合成的拉取图片地址
     */
    public static String makeUrl(String tail, String defLinePic, Context context) {
        // Passes 0 for both sizes, so makeUrl builds the full-size form.
        return makeUrl(0, 0, tail, defLinePic);
    }

    /**
     * 根据图片的尾部地址生成合成的拉取图片地址
     *
     * @param w          图片的宽
     * @param h          图片的高
     * @param tail       图片的尾部地址
     * @param defLandPic 图片质量，为空时按网络类型决定
     * @return 返回根据规则生成合成的拉取图片地址
     */

    public static String makeUrl(int w, int h, String tail, String defLandPic) {
        // Tails that do not start with "jfs" are returned unchanged.
        if (isTailUrl(tail)) {
            // The host list is filled on first use with seven entries, which matches the 0..6
            // range of getUrlIndex. An index outside the list falls back to the first host.
            if (mUrls == null) {
                mUrls = new ArrayList<String>();
                mUrls.add("img10.images.example");
                mUrls.add("img11.images.example");
                mUrls.add("img12.images.example");
                mUrls.add("img13.images.example");
                mUrls.add("img14.images.example");
                mUrls.add("img20.images.example");
                mUrls.add("img30.images.example");
            }

            int id = TBitmapUploader.getUrlIndex();
            String domain;
            if (id >= 0 && id < mUrls.size()) {
                domain = mUrls.get(id);
            } else {
                domain = mUrls.get(0);
            }

            if (w > 10 && h > 10) {
                // 缩略图按当前网络类型选择图片质量
                if (TextUtils.isEmpty(defLandPic)) {
                    // 设置默认质量
                    int quality = 100;
                    // Checks run in order and the first match wins: 2G gives 20, 3G or 4G gives
                    // 50, Wi-Fi gives 70, and anything else gives 100.
                    if (NetworkUtil.is2GNetwork()) {
                        // 2G网络
                        quality = 20;
                    } else if (NetworkUtil.is3GNetwork()) {
                        // 3G网络
                        quality = 50;
                    } else if (NetworkUtil.is4GNetwork()) {
                        // 4G网络
                        quality = 50;
                    } else if (NetworkUtil.isWifiConnected()) {
                        // WiFi网络
                        quality = 70;
                    } else {
                        quality = 100;
                    }
                    tail = String.format("http://%s/ee/s%dx%d_%s",
                            new Object[]{domain, w, h, tail, }).concat(String.format("!q%d.jpg", quality));
                } else {
                    // A caller-supplied quality is inserted as given after "!q".
                    tail = String.format("http://%s/ee/s%dx%d_%s",
                            new Object[]{domain, w, h, tail, }).concat(String.format("!q%s.jpg", defLandPic));
                }
            } else {
                // 原图按当前网络类型选择图片质量

                if (TextUtils.isEmpty(defLandPic)) {
                    // 设置默认质量
                    int quality = 100;
                    if (NetworkUtil.is2GNetwork()) {
                        // 2G网络
                        quality = 20;
                    } else if (NetworkUtil.is3GNetwork()) {
                        // 3G网络
                        quality = 50;
                    } else if (NetworkUtil.is4GNetwork()) {
                        // 4G网络
                        quality = 50;
                    } else if (NetworkUtil.isWifiConnected()) {
                        // WiFi网络
                        quality = 70;
                    } else {
                        quality = 100;
                    }
                    tail = String.format("http://%s/ee/%s",
                            new Object[]{domain, tail,}).concat(String.format("!q%d.jpg", quality));
                } else {
                    tail = String.format("http://%s/ee/%s",
                            new Object[]{domain, tail, }).concat(String.format("!q%s.jpg", defLandPic));
                }
            }
        }
        return tail;
    }

    /**
     * 随机选取域名列表的下标
     *
     * @return 返回0到6之间的随机下标
     */
    private static int getUrlIndex() {
        // nextInt(7) returns a value from 0 to 6 inclusive, one index for each host in mUrls.
        Random r = new Random();
        return r.nextInt(7);
    }

    /**
     * 将待上传的图片另存为临时文件，返回临时文件路径，失败时返回空串。
     */
    private String tmpPath() {
        // Decodes the file into a Bitmap and saves it under the image cache directory with the
        // same file name. A null bitmap or any exception leaves the result as "", and run then
        // uploads the original file.
        String realPath = "";
        try {
            Bitmap bitmap = BitmapToolkit.getBitmapFromFile(new File(mUploadFilePath));
            if (bitmap != null) {
                String tmp_filepath = StorageUtils.getImageCacheDir().getAbsolutePath()
                        .concat("/")
                        .concat(mUploadFilePath.substring(mUploadFilePath.lastIndexOf("/") + 1, mUploadFilePath.length()));
                if (!TextUtils.isEmpty(tmp_filepath)) {
                    BitmapCache.saveBitmap(tmp_filepath, bitmap);
                    realPath = tmp_filepath;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realPath;
    }


}
