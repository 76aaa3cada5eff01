/*
 * Downloads images on a small thread pool, stores them at their cache file path and in the shared
 * BitmapCache, and reports each outcome to a Handler. loadBitmap maps the URL to a cache file path
 * and queues a DownloadTask. The task tries up to three connections, decodes the response at full
 * size, saves and caches the result, then posts a Message. Decode failures and exceptions end the
 * task with no message, while three unopened connections send one with retCode -1.
 */
package com.jd.mobiledd.sdk.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.utils.NetworkUtil;
import com.jd.mobiledd.sdk.utils.NetworkUtils;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.StorageUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public final class BitmapDownloader {

    public static String TAG = "BitmapMgrTAG";
    public static String KEY_URL = "url";
    public static String KEY_PATH = "path";
    public static String KEY_RET_CODE = "retCode";
    /**
     * Messages are posted from pool threads, and the Handler's own thread receives them.
     */
    public Handler handler = null;
    public Context context = null;
    private ExecutorService executor = null;

    public BitmapDownloader(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public final void loadBitmap(String url) {

        Logger.d(TAG, "start=>>url is->" + url);

        if (url != null) {
            // The cache path comes from the original URL, before the task adds any
            // network-dependent suffix.
            String file = StorageUtils.getImageCachePath(url);
            DownloadTask task = new DownloadTask(url, file);

            if (executor == null) {
                executor = Executors.newFixedThreadPool(3);
            }

            // If the pool rejects the task, a fresh three-thread pool replaces it and the task is
            // offered once more; a second rejection drops the task silently.
            try {
                executor.execute(task);
            } catch (RejectedExecutionException e) {
                executor = null;
                executor = Executors.newFixedThreadPool(3);
                try {
                    executor.execute(task);
                } catch (RejectedExecutionException e1) {
                }
            }
        }
    }

    public final class DownloadTask implements Runnable {

        private String url = null;
        private String path = null;
        private Bitmap bitmap = null;
        /**
         * Sent as a Cookie header only when it is non-empty.
         */
        private String cookie = null;

        public DownloadTask(String url, String path) {
            this.url = url;
            this.path = path;
        }

        @Override
        public final void run() {

            Logger.d(TAG, "run()=>>");
            String size = "";
            int maxCount = 3;
            int retCode = -1;
            String u = url;
            HttpURLConnection httpConn = null;
            try {
                // For URLs containing this host, a suffix chosen by network type is appended to
                // the request URL only. 2G, then 3G, then Wi-Fi are checked in that order; with
                // none of them the plain URL is used. The cache path and the reported url keep the
                // original.
                if (url.contains("imagecdn.example")) {
                    if (NetworkUtils.is2GNetwork(context)) {
                        size = "!q20.jpg";
                        u = url + size;
                    } else if (NetworkUtils.is3GNetwork(context)) {
                        size = "!q50.jpg";
                        u = url + size;
                    } else if (NetworkUtils.isWifiConnected()) {
                        size = "!q70.jpg";
                        u = url + size;
                    }
                }

            } catch (Exception e) {
                // A failure while checking the network leaves the plain URL in use.
                e.printStackTrace();
            }

            // The post-decrement allows three passes, and retCode becomes 0 after the first pass
            // that gets a connection, so only null connections lead to retries. Example: null,
            // null, then a connection means the third pass downloads.
            while (-1 == retCode && maxCount-- > 0) {
                httpConn = NetworkUtil.openHttpConnection(u);
                if (httpConn == null) {
                    continue;
                }
                try {
                    if (!TextUtils.isEmpty(cookie)) {
                        httpConn.addRequestProperty("Cookie", cookie);
                    }
                    httpConn.setDoInput(true);
                    // Decoded at full size with no sampling, unlike BitmapFetcher, which goes
                    // through BitmapCache.decodeStream.
                    bitmap = BitmapFactory.decodeStream(httpConn.getInputStream());
                    if (bitmap == null) {
                        Logger.d(TAG, "decode failed->" + url + "  file->" + path);
                        return;
                    }

                    Logger.d(TAG, "download was finished->" + url + "  file->" + path);

                    Map<String, List<String>> headers = httpConn.getHeaderFields();
                    if (!headers.isEmpty()) {
                        // header names are walked, none of them is used
                        Set<String> keys = headers.keySet();
                        Iterator<String> it = keys.iterator();
                        String key = null;
                        while (it.hasNext()) {
                            key = it.next();
                            TextUtils.isEmpty(key);
                        }
                    }
                    // Once the bitmap is saved and cached, the field is cleared, so the handler
                    // gets the Bundle form with KEY_PATH instead of the bitmap.
                    if (path != null) {
                        BitmapCache.saveBitmap(path, bitmap);
                        BitmapCache.getInstance().putToCache(path, bitmap);
                        bitmap = null;
                    }
                } catch (IOException e) {
                    Logger.d(TAG, "IOException->" + url + "  file->" + path + "   ->exception>>"
                            + e.toString());
                    // a failed download ends the task without notifying the handler
                    return;
                } catch (Exception e) {
                    Logger.d(TAG, "Exception->" + url + "  file->" + path + "   ->exception>>" + e.toString());
                    return;
                } finally {
                    // Runs on success and on the early returns, so an opened connection is
                    // disconnected on every exit from the pass.
                    if (httpConn != null) {
                        httpConn.disconnect();
                    }
                }
                retCode = 0;
            }

            // Example: three null connections leave retCode at -1 and bitmap null, so the message
            // carries url, path and -1; a saved download carries retCode 0.
            if (handler != null) {
                Message msg = handler.obtainMessage();
                if (bitmap == null) {
                    Bundle data = new Bundle();
                    data.putString(KEY_URL, url);
                    data.putString(KEY_PATH, path);
                    data.putInt(KEY_RET_CODE, retCode);
                    msg.setData(data);
                } else {
                    msg.obj = bitmap;
                }
                handler.sendMessage(msg);
            }
        }
    }
}
