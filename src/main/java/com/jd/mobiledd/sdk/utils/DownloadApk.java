/*
 * Downloads an APK over HTTP on a background thread, writes it to a fixed file under
 * StorageUtils.getJdimRootPath(), then launches the package installer. If the download did not
 * complete, it opens the download URL with ACTION_VIEW instead. A caller sets the URL with
 * setDownloadUrl and then calls start, which shows a progress dialog unless isOpenWifi is 1 and
 * quietDownLoad is true. The dialog and the last error text are static, so all instances share
 * them and a new download dismisses a dialog left by an earlier one. Cancelling sets the volatile
 * isStop flag, which the worker checks between reads; dismissing the dialog reports onFinish one
 * second later on the main thread.
 */
package com.jd.mobiledd.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Proxy;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.jd.mobiledd.sdk.AppPreference;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 负责下载APK
 * 
 */
public final class DownloadApk {
    public static String TAG = DownloadApk.class.getSimpleName();
    public static final String JDSELLERIM_DOWNLOAD_TITLE = "正在下载京东咚咚安装包";
    /**
     * Request code for startActivityForResult when the installer is launched, so the Activity can
     * tell that result apart.
     */
    public static final int DOWNLOAD_APK_REQUEST_CODE = 15;

    private static final CharSequence WAIT_DOWNLOAD = "等待下载中，请稍后...";
    public static final String DOWNLOADED = "已下载 : ";

    /**
     * Used for dialogs, runOnUiThread and launching intents; when it is null, start reports
     * onFinish without downloading.
     */
    private Activity context;
    /**
     * Written on the UI thread by the cancel button and the dismiss listener and read on the
     * worker thread, hence volatile. Nothing in this class sets it back to false.
     */
    private volatile boolean isStop = false;
    /**
     * Set only when the read loop reaches end of stream without a cancel; it chooses between the
     * installer and the URL fallback.
     */
    private boolean success = false;
    private String downloadUrl;
    /**
     * Static, so one dialog is shared by all instances; it is null when no dialog is showing.
     */
    private static AlertDialog mProgressDialog;
    /**
     * Latest failure text, reset to empty at the start of each worker run and shown in a toast
     * only when the fallback intent cannot be started.
     */
    private static String errorInfo;
    /**
     * Compared only with 1: at 1, quietDownLoad decides whether a dialog is shown; any other value
     * always shows the dialog.
     */
    private int isOpenWifi;
    private boolean quietDownLoad;
    private DownloadApkStateListener listener;

    public DownloadApk(Activity context,int isOpenWifi,boolean quietDownLoad) {
        this.context = context;
        this.isOpenWifi = isOpenWifi;
        this.quietDownLoad = quietDownLoad;
    }

    /**
     * Read once at class load from the platform's global proxy settings; an empty host means a
     * direct connection.
     */
    static String proxyHost = Proxy.getDefaultHost();
    static int proxyPort = Proxy.getDefaultPort();

    /**
     * Both timeouts are in milliseconds, 60 seconds each.
     */
    private static int connectionTimeout = 60000;
    private static int readTimeout = 60000;

    /**
     * 获取Http连接
     * 
     * @return HttpURLConnection
     */
    public static HttpURLConnection getConnection(String url) {
        // Returns null for an empty URL or when opening fails, since the exception is only
        // printed. openConnection does not contact the server yet, so network errors surface later
        // at getResponseCode.
        HttpURLConnection con = null;
        if (TextUtils.isEmpty(url))
            return con;
        try {
            if (TextUtils.isEmpty(proxyHost)) {// 无代理服务器
                con = (HttpURLConnection) new URL(url).openConnection();
            } else {
                // createUnresolved skips the local DNS lookup and leaves name resolution to the
                // proxy.
                java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, InetSocketAddress.createUnresolved(proxyHost, proxyPort));
                con = (HttpURLConnection) new URL(url).openConnection(proxy);
            }
            con.setConnectTimeout(connectionTimeout);
            con.setReadTimeout(readTimeout);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return con;
    }

    /**
     * downloadUrl must be set first. An empty URL returns before any thread starts, and the
     * listener is then never notified.
     */
    private void download() {
        // Closes a dialog left by an earlier download, because mProgressDialog is shared.
        dismissProgressDialog();
        if (TextUtils.isEmpty(downloadUrl)){
            return;
        }
        // Only isOpenWifi == 1 with quietDownLoad true skips the dialog; the else branch builds
        // the same dialog.
        if (isOpenWifi == 1) {
            //WIFI且勾选自动下载，不显示进度框和取消按钮
            if (!quietDownLoad) {
                mProgressDialog = new AlertDialog.Builder(context).setTitle(JDSELLERIM_DOWNLOAD_TITLE).create();
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage(WAIT_DOWNLOAD);
                // The cancel button stops the read loop through isStop, and its dismiss also
                // triggers the dismiss listener that the worker thread attaches.
                mProgressDialog.setButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        isStop = true;
                        dismissProgressDialog();
                    }
                });
                mProgressDialog.show();
            }
        } else {
            mProgressDialog = new AlertDialog.Builder(context).setTitle(JDSELLERIM_DOWNLOAD_TITLE).create();
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(WAIT_DOWNLOAD);
            mProgressDialog.setButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    isStop = true;
                    dismissProgressDialog();
                }
            });
            mProgressDialog.show();
        }
        new Thread() {
            public void run() {
                // Fixed file name, so each download overwrites the previous APK at the same path.
                String fileName = "JDIM.apk";
                final String leBookFileName = StorageUtils.getJdimRootPath() + "/" + fileName;
                // The listener is attached only when a dialog exists, so in quiet mode onFinish is
                // never reported from here. It fires on cancel and on every dismissProgressDialog
                // call, sets isStop, posts onFinish after 1000 ms on the main looper, and clears
                // the shared field.
                if (mProgressDialog != null) {
                    mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            isStop = true;
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener!=null) {
                                        listener.onFinish();
                                    }
                                }
                            }, 1000);
                            mProgressDialog = null;
                        }
                    });
                }
                errorInfo = "";
                HttpURLConnection connection = null;
                try {
                    // getConnection can return null. getResponseCode then throws a
                    // NullPointerException, which reaches the generic catch below and ends in its
                    // last else branch.
                    connection = getConnection(downloadUrl);
                    int responseCode = connection.getResponseCode();
                    // Any code from 200 to 206 counts as success, which covers both 200 OK and 206
                    // Partial Content.
                    if (responseCode >= java.net.HttpURLConnection.HTTP_OK && responseCode <= 206) {

                        InputStream is = connection.getInputStream();
                        // getContentLength returns -1 when the server sends no length. The size >
                        // 0 check then skips the write, success stays false, and the URL fallback
                        // runs.
                        final long size = connection.getContentLength();
                        // The size is stored per user pin before the size check, so -1 can be
                        // stored too.
                        AppPreference.setApkSize(context, ForegroundAppSetting.getInstance().userPin, size);
                        BufferedInputStream bis = new BufferedInputStream(is);
                        if (bis != null && size > 0) {
                            String filePath = leBookFileName;
                            File file = new File(filePath);
                            // Removes an old APK before creating the file again, so writing starts
                            // from an empty file.
                            if (file.exists()) {
                                file.delete();
                            }
                            try {
                                file.createNewFile();
                                FileOutputStream fileOutputStream = null;
                                try {
                                    fileOutputStream = new FileOutputStream(file);
                                    if (fileOutputStream != null) {
                                        try {
                                            byte[] buf = new byte[4096];
                                            int ch = -1;
                                            long count = 0;
                                            // Reads up to 4096 bytes per pass; ch is the number
                                            // actually read, and only that many bytes are written.
                                            while ((ch = bis.read(buf)) != -1) {
                                                // 取消下载：关闭文件后直接结束线程
                                                if (isStop) {
                                                    fileOutputStream.flush();
                                                    fileOutputStream.close();
                                                    // Returning here skips both the installer and the
                                                    // fallback, and the partial file stays on disk.
                                                    return;
                                                }
                                                fileOutputStream.write(buf, 0, ch);
                                                count += ch;
                                                // A final copy is needed because the Runnable below
                                                // captures it. The percentage is count * 100 / size
                                                // in long arithmetic, so 2048 of 8192 bytes gives
                                                // 25. One Runnable is posted per buffer read.
                                                final long progressL = count;
                                                // Progress text is updated only when a dialog was
                                                // shown, under the same condition used when creating
                                                // it.
                                                if (isOpenWifi == 1) {
                                                    if (!quietDownLoad) {
                                                        context.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (mProgressDialog != null) {
                                                                    mProgressDialog.setMessage(DOWNLOADED + (progressL * 100 / size) + "%");
                                                                }
                                                            }
                                                        });
                                                    }
                                                } else {
                                                    context.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (mProgressDialog != null) {
                                                                mProgressDialog.setMessage(DOWNLOADED + (progressL * 100 / size) + "%");
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                            // Checked again because a cancel during the last read
                                            // lets the loop end on -1 without reaching the return
                                            // above.
                                            if (!isStop) {
                                                success = true;
                                            }

                                        } catch (IOException e) {
                                            // A read failure leaves success false, and the stream
                                            // is still flushed and closed below.
                                            errorInfo = "网络读取异常\n\n异常信息如下：\n" + e.toString();
                                        }
                                        fileOutputStream.flush();
                                        fileOutputStream.close();
                                    }
                                } catch (FileNotFoundException e) {
                                    errorInfo = "写入文件[" + leBookFileName + "]失败\n\n异常信息如下：\n" + e.toString();
                                }

                            } catch (IOException e) {
                                errorInfo = "文件[" + leBookFileName + "]创建失败\n\n异常信息如下：\n" + e.toString();
                            }
                        }
                    } else {
                        errorInfo = "服务端返回异常,返回码：" + responseCode;
                    }
                } catch (Exception e) {
                    // ConnectException is tested before SocketException because it is a subclass
                    // and would otherwise get the generic socket text. SocketTimeoutException is
                    // not a SocketException, so it needs its own branch.
                    if (e instanceof ConnectException) {
                        errorInfo = "连接服务器失败";
                    } else if (e instanceof SocketTimeoutException) {
                        errorInfo = "连接服务器超时";
                    } else if (e instanceof SocketException) {
                        // Other socket errors are sorted by keywords in the message. An empty
                        // message gets the 未知错误 2 text.
                        errorInfo = e.getMessage();
                        if (!TextUtils.isEmpty(errorInfo)) {
                            if (errorInfo.contains("refused")) {
                                errorInfo = "连接服务器被拒绝";
                            } else if (errorInfo.contains("close")) {
                                errorInfo = "连接被关闭";
                            } else if (errorInfo.contains("reset")) {
                                errorInfo = "数据读写出错";
                            } else if (errorInfo.contains("pipe")) {
                                errorInfo = "网络异常";
                            } else {
                                errorInfo = "连接服务器异常";
                            }
                        } else {
                            errorInfo = "未知错误 2";
                        }
                    } else {
                        errorInfo = "未知错误 1 ";
                    }
                    Log.e(TAG, "Exception url ->" + downloadUrl, e);
                    // Appends the exception's toString, so the toast shows the raw cause after the
                    // readable text.
                    errorInfo = errorInfo + "\n\n异常信息如下：\n" + e.toString();
                } finally {
                    // Disconnecting in finally releases the connection whether the transfer
                    // succeeded, failed or threw.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                // With isOpenWifi == 1 and quietDownLoad true nothing happens after the download,
                // even on success. The installer is launched only on the paths where a dialog was
                // shown.
                if (isOpenWifi == 1) {
                    if (!quietDownLoad) {
                        if (success) {
                            // dismissProgressDialog here fires the dismiss listener, so onFinish
                            // arrives about one second after the installer is started.
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // Hands the file to the package installer as a file Uri with
                                    // the APK MIME type. The result returns to the Activity with
                                    // DOWNLOAD_APK_REQUEST_CODE.
                                    intent.setDataAndType(Uri.fromFile(new File(leBookFileName)), "application/vnd.android.package-archive");
                                    context.startActivityForResult(intent, DOWNLOAD_APK_REQUEST_CODE);
                                }
                            });
                        } else {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    // On failure the download URL is opened with ACTION_VIEW. The
                                    // toast with errorInfo appears only if that launch throws, for
                                    // example when no app can handle the URL.
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(downloadUrl));
                                        context.startActivity(intent);
                                    } catch (Exception e) {
                                        if (!TextUtils.isEmpty(errorInfo)) {
                                            Toast.makeText(context, "京东咚咚安装包下载失败:" + errorInfo, Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(context, "京东咚咚安装包下载失败:", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            });
                        }
                    }
                } else {
                    // Same success and failure handling as above, on the path where the dialog is
                    // always shown.
                    if (success) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(new File(leBookFileName)), "application/vnd.android.package-archive");
                                context.startActivityForResult(intent, DOWNLOAD_APK_REQUEST_CODE);
                            }
                        });
                    } else {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(downloadUrl));
                                    context.startActivity(intent);
                                } catch (Exception e) {
                                    if (!TextUtils.isEmpty(errorInfo)) {
                                        Toast.makeText(context, "京东咚咚安装包下载失败:" + errorInfo, Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(context, "京东咚咚安装包下载失败:", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }.start();

    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * Exceptions from dismiss are ignored, for example when the dialog's window is already gone.
     * The field is cleared either way, so later calls do nothing.
     */
    public static void dismissProgressDialog() {
        if (mProgressDialog != null) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {

            }
            mProgressDialog = null;
        }
    }

    /**
     * download() runs before the listener is stored. The listener is read only inside the delayed
     * Runnable posted by the dismiss callback.
     */
    public void start(DownloadApkStateListener listener) {
        if (context != null) {
            download();
            this.listener = listener;
        } else {
            if (listener!=null) {
                listener.onFinish();
            }
        }
    }

    /**
     * start overwrites this value with its own argument, even when that argument is null.
     */
    public void setListener(DownloadApkStateListener listener) {
        this.listener = listener;
    }

    /**
     * Single end-of-session callback, reached through the dialog dismiss path or through start
     * with a null context.
     */
    public interface DownloadApkStateListener {
        public void onFinish();
    }
}
