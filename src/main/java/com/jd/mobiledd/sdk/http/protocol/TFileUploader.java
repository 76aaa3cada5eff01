/*
 * Uploads one local file as a multipart/form-data POST to a fixed endpoint and reports the outcome
 * through a ProgressListener. uploadFile only stores the path and listener; run does the work and,
 * when no path was set, just logs. run builds the part header and the closing boundary, streams
 * the file in 4 KB chunks, then parses a JSON reply whose code and path decide success. cancel
 * sets a volatile flag that run checks between chunks, and a stop ends in onCancel rather than
 * onSuccess or onFailure. readAsString and readAsBytes drain the response body into a string.
 */
package com.jd.mobiledd.sdk.http.protocol;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.BaseApplication;
import com.jd.mobiledd.sdk.utils.FileUtils2;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.UUID;

import org.json.JSONObject;

public class TFileUploader implements Runnable {

    private static final String TAG = TFileUploader.class.getSimpleName();
    private static final String mMethod = "POST";

    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";
    /**
     * Generated once when the class loads and shared by every instance; the same value goes into
     * the Content-Type header and into the body delimiters, so the two always match.
     */
    private static final String BOUNDARY = UUID.randomUUID().toString();
    private static final int IO_BUFFER_SIZE = 4 * 1024;
    /**
     * Number of attempts; with 1 the upload loop body runs once.
     */
    private static final int RETRY_TIME = 1;

    private String mUploadFilePath;
    /**
     * Volatile so that a cancel call on another thread is seen by the read loop in run.
     */
    private volatile boolean STOP = false;
    public ProgressListener mProgressListener;

    private String mUrl;
    /**
     * The reply's "path" value, which is handed to onSuccess.
     */
    private String mResultUrlTail;
    /**
     * Readable outcome text, taken from the reply's "desc" or from the error that stopped the
     * attempt.
     */
    private String mResultDesc;

    public TFileUploader() {
    }

    /**
     * 设置上传参数，上传在 run() 中执行
     *
     * @param filePath
     * @param listener
     */
    public void uploadFile(String filePath, ProgressListener listener) {
        mUploadFilePath = filePath;
        mProgressListener = listener;
        // Clearing the flag lets the same uploader run again after an earlier cancel.
        STOP = false;
        mUrl = "https://files.example/file/uploadFile.action";
    }

    @Override
    public void run() {
        // Results are cleared so that a rerun never reports values left by a previous upload.
        mResultUrlTail = null;
        mResultDesc = null;
        boolean isUploadSuccess = false;// 记录上传是否成功
        HttpURLConnection conn = null;
        DataOutputStream dos;
        InputStream is = null;
        String result = null;

        int i = RETRY_TIME;
        boolean isStopNotified = false;

        //拼凑包
        StringBuilder fileExplain = new StringBuilder();
        // The part header is "--boundary", CRLF, the Content-Disposition line naming the field
        // "upload" and the file name, then the Content-Type line.
        fileExplain.append(PREFIX).append(BOUNDARY).append(LINE_END);
        fileExplain.append("Content-Disposition:form-data; name=\"")
                .append("upload").append("\"; filename=\"")
                .append(FileUtils2.getFileName(mUploadFilePath)).append("\"" + LINE_END);
        fileExplain.append("Content-Type:application/x-x509-ca-cert");
        // Two CRLFs end the Content-Type line and leave the blank line that multipart needs
        // between part headers and the file bytes.
        fileExplain.append(LINE_END + LINE_END);
        StringBuilder fileExplain_endBoundary = new StringBuilder();
        // The closing delimiter is CRLF, "--", the boundary, "--", CRLF; the leading CRLF ends the
        // file data.
        fileExplain_endBoundary.append(LINE_END + PREFIX).append(BOUNDARY)
                .append(PREFIX).append(LINE_END);
        Logger.d(TAG, "----------------fileExplain_startBoundary\n\n");
        Logger.d(TAG, fileExplain.toString());
        Logger.d(TAG, "----------------end----------fileExplain\n\n");
        Logger.d(TAG, "----------------fileExplain_endBoundary\n\n");
        Logger.d(TAG, fileExplain_endBoundary.toString());
        Logger.d(TAG, "----------------end----------fileExplainEnd\n\n");
        // A null or empty path skips the whole upload and no listener callback is made.
        if (!TextUtils.isEmpty(mUploadFilePath)) {
            File file = new File(mUploadFilePath);
            long totalSize = 0L;
            // Worked count: with i at 1 the first test sees 1 > 0 and leaves i at 0, and the next
            // test sees 0 > 0 and fails, so there is one attempt; success also ends the loop.
            while (!isUploadSuccess && i-- > 0) {

                if (mProgressListener != null) {
                    file.length();
                }

                BaseApplication.getInstance().prepareRequest();

                // A null connection skips to the else branch, which records a connect failure for
                // this attempt.
                conn = NetworkUtil.openHttpConnection(mUrl.toString());
                if (conn != null) {
                    try {
                        // Chunked mode streams the body without buffering it or knowing its
                        // length; it and every request property must be set before connect(), or
                        // HttpURLConnection throws IllegalStateException.
                        conn.setChunkedStreamingMode(IO_BUFFER_SIZE);

                        conn.setRequestMethod(mMethod);
                        conn.setConnectTimeout(30 * 1000);
                        conn.setReadTimeout(30 * 1000);
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        conn.setUseCaches(false);
                        conn.setRequestProperty("Charsert", "UTF-8");
                        conn.setRequestProperty("Content-Type",
                                "multipart/form-data; boundary=" + BOUNDARY);
                        conn.setRequestProperty("Pragma", "no-cache");
                        conn.setRequestProperty("Cache-Control", "no-cache");

                        conn.setRequestProperty(
                                "User-Agent",
                                "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
                        conn.setRequestProperty("Connection", "Keep-Alive");
                        conn.setRequestProperty("Accept", "*/*");
                        conn.connect();
                        // 生成DataOutputStream：
                        dos = new DataOutputStream(conn.getOutputStream());

                        // 在协议之上编写业务内容
                        byte[] explain = fileExplain.toString().getBytes();
                        // The part header goes out before any file bytes; getBytes() uses the
                        // platform default charset.
                        dos.write(explain);
                        is = new FileInputStream(file);

                        Logger.d(TAG, String.valueOf(is.available()));
                        byte[] buffer = new byte[IO_BUFFER_SIZE];
                        // 发送文件数据到服务器
                        int len = -1;
                        // Up to 4096 bytes are read per pass, and STOP is checked before each
                        // chunk is written, so a cancel takes effect within one chunk.
                        while ((len = is.read(buffer, 0, IO_BUFFER_SIZE)) != -1) {

                            if (STOP) {
                                isStopNotified = true;
                                break;
                            } else {
                                dos.write(buffer, 0, len);
                            }
                            dos.flush();
                            // Running byte count, capped at the file length; for a 5000-byte file
                            // it goes 4096, then 5000.
                            totalSize += len;
                            if (totalSize >= file.length()) {
                                totalSize = file.length();
                            }
                            if (mProgressListener != null) {
                                file.length();
                            }

                        }
                        // 取消时不再发送结束边界，也不读取回应
                        if (!isStopNotified) {
                            byte[] end_data = (fileExplain_endBoundary.toString())
                                    .getBytes();
                            dos.write(end_data);
                            dos.flush();
                            dos.close();
                            // 从服务器获得回应的内容:

                            int responseCode = conn.getResponseCode();
                            Logger.d(TAG, "------ responseCode:" + responseCode);
                            if (responseCode == 200) {
                                // readAsString removes all CR and LF characters before the JSON is
                                // parsed.
                                result = readAsString(conn.getInputStream(), "UTF-8");
                                JSONObject jo = new JSONObject(result);
                                // A code of 0 marks success, but "desc" and "path" are read in
                                // either case; if either is missing, getString throws, the generic
                                // catch records an error, and the missing path later leads to
                                // onFailure.
                                int resultCode = jo.getInt("code");
                                if (resultCode == 0) {
                                    isUploadSuccess = true;
                                }
                                mResultDesc = jo.getString("desc");
                                mResultUrlTail = jo.getString("path");
                            } else {
                                mResultDesc = String.format("服务端返回异常，错误码%d", responseCode);
                            }
                        }

                    } catch (NullPointerException e) {
                        Logger.d(TAG, "------ HttpTaskRunner.NullPointerException->"
                                + e.toString());
                        mResultDesc = "请求发生异常";
                    } catch (MalformedURLException e) {
                        Logger.eWithThrowable(TAG, "------ HttpTaskRunner.MalformedURLException;Invalid url format->", e);
                        mResultDesc = "非法的URL请求地址";
                    } catch (ProtocolException e) {
                        Logger.eWithThrowable(TAG, "------ HttpTaskRunner.ProtocolException;Un support protocol->", e);
                        mResultDesc = "请求协议错误";
                    } catch (IOException e) {
                        Logger.d(TAG, "------ HttpTaskRunner.IOException->"
                                + e.toString());
                        mResultDesc = "网络输入中断异常";
                    } catch (Exception e) {
                        Logger.d(TAG, "------ Exception->" + e.toString());
                        mResultDesc = "请求发生异常";
                    } finally {
                        // Runs on every attempt, even after an exception, closing the file stream
                        // and dropping the connection.
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                // ignore
                            } finally {
                                is = null;
                            }
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }

                    // A cancel in mid-stream returns at once, skipping any further attempts and
                    // the success or failure report.
                    if (isStopNotified) {
                        if (mProgressListener != null) {
                            mProgressListener.onCancel();
                        }
                        return;
                    }

                } else {
                    mResultDesc = "创建连接失败";
                }

            }

            // A cancel that arrives after the last chunk but before this check still yields
            // onCancel, even if the server accepted the file.
            if (STOP) {
                if (mProgressListener != null) {
                    mProgressListener.onCancel();
                }
                return;
            }

            // Success needs both a reply code of 0 and a non-empty path.
            if (isUploadSuccess && !TextUtils.isEmpty(mResultUrlTail)) {
                if (mProgressListener != null) {
                    mProgressListener.onSuccess(mResultUrlTail);
                }
            } else {
                if (mProgressListener != null) {
                    mProgressListener.onFailure();
                }
            }
        } else {
            Logger.d(TAG, "TFileUploader.run()-> :mUploadFilePath is null  ------");
        }
    }

    /**
     * May be called from any thread; run sees the flag at its next chunk or at the final check.
     */
    public void cancel() {
        STOP = true;
    }

    /**
     * When a path was set, run calls exactly one of these methods, provided a listener is present.
     */
    public interface ProgressListener {
        void onFailure();

        void onSuccess(String fileUrl);

        void onCancel();
    }

    /**
     * Read an InputStream and interpret its contents as a string with the
     * provided character encoding, with all line breaks removed.
     */

    public static String readAsString(InputStream is, String encoding)
            throws IOException {

        byte[] bytes = readAsBytes(is);

        // Line breaks are removed everywhere, including inside JSON string values; for example
        // "{\"code\":0}\r\n" becomes "{\"code\":0}".
        String xml = new String(bytes, encoding).replaceAll("\\r", "").replaceAll("\\n", "");
        return xml;
    }

    /**
     * Read an InputStream fully into a byte array and close the stream.
     */
    public static byte[] readAsBytes(InputStream is) throws IOException {

        // Reads in 1024-byte pieces until end of stream, then closes both streams and returns all
        // the bytes.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] temp = new byte[1024];
        int bytes = -1;
        while ((bytes = is.read(temp)) != -1) {
            os.write(temp, 0, bytes);
        }
        byte[] data = os.toByteArray();
        os.close();
        is.close();
        return data;
    }
}
