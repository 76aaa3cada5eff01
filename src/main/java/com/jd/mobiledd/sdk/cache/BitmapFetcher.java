/*
 * Follows the same download-and-cache flow as BitmapDownloader but requests the URL unchanged. It
 * decodes through BitmapCache.decodeStream, which samples the image to a 500 by 500 pixel budget
 * before it is saved and cached. loadBitmap queues a FetchTask on a lazily created three-thread
 * pool. The task writes the bitmap to the cache path and the shared BitmapCache, then posts a
 * Message. When a path exists the message carries url, path and retCode in a Bundle; obj holds the
 * bitmap only when path is null.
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
import com.jd.mobiledd.sdk.utils.StorageUtils;
import com.jd.mobiledd.sdk.utils.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public final class BitmapFetcher {

    public static String TAG = "BitmapMgrTAG";
    public static String KEY_URL = "url";
    public static String KEY_PATH = "path";
    public static String KEY_RET_CODE = "retCode";
    /**
     * Messages are posted from pool threads and handled on the Handler's own thread.
     */
    public Handler handler = null;
    public Context context = null;
    private ExecutorService executor = null;

    public BitmapFetcher(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public final void loadBitmap(String url) {

        Logger.d(TAG, "start=>>url is->" + url);

        if (url != null) {
            // Each URL maps to one cache file, and that path is also the key under which
            // BitmapCache stores the decoded bitmap.
            String file = StorageUtils.getImageCachePath(url);
            FetchTask task = new FetchTask(url, file);

            if (executor == null) {
                executor = Executors.newFixedThreadPool(3);
            }

            // A rejected task gets one retry on a new three-thread pool; if that also rejects, the
            // load is dropped and no message is sent.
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

    public final class FetchTask implements Runnable {

        private String url = null;
        private String path = null;
        private Bitmap bitmap = null;
        private String cookie = null;

        public FetchTask(String url, String path) {
            this.url = url;
            this.path = path;
        }

        @Override
        public final void run() {

            Logger.d(TAG, "run()=>>");
            int maxCount = 3;
            int retCode = -1;
            HttpURLConnection httpConn = null;

            // At most three passes; a pass that opens a connection sets retCode to 0 and ends the
            // loop, so only a null connection is retried.
            while (-1 == retCode && maxCount-- > 0) {
                httpConn = NetworkUtil.openHttpConnection(url);
                if (httpConn == null) {
                    continue;
                }
                try {
                    if (!TextUtils.isEmpty(cookie)) {
                        httpConn.addRequestProperty("Cookie", cookie);
                    }
                    httpConn.setDoInput(true);
                    BitmapFactory.Options optMap = new BitmapFactory.Options();
                    // decodeStream catches its own read and decode errors and returns null, so
                    // those failures reach the decode-failed branch rather than the IOException
                    // catch.
                    bitmap = BitmapCache.getInstance().decodeStream(httpConn.getInputStream());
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
                    // Clearing the field after saving makes the handler receive the Bundle form,
                    // with the saved file reachable through KEY_PATH.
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
                    // Runs on every exit from the pass, including the early returns.
                    if (httpConn != null) {
                        httpConn.disconnect();
                    }
                }
                retCode = 0;
            }

            // A run in which no pass opened a connection reports retCode -1 together with url and
            // path.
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
