/*
 * Downloads images on a lazily created pool of three threads and reports each result to the
 * caller's Handler. start pairs a URL with its cache path from StorageUtils in a BitmapDownloader
 * and passes it to executeRunnable, which replaces the pool if it was shut down. Each download may
 * add a quality suffix chosen by network type, decodes the response into a Bitmap, saves it to the
 * BitmapCache file and memory caches when a path exists, then posts a Message. stop shuts the pool
 * and drops the handler, so later downloads still run but post nothing.
 */
package com.jd.mobiledd.sdk.asyncloadbitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jd.mobiledd.sdk.cache.BitmapCache;
import com.jd.mobiledd.sdk.utils.NetworkUtil;
import com.jd.mobiledd.sdk.utils.NetworkUtils;
import com.jd.mobiledd.sdk.utils.StorageUtils;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * 图片加载类
 */
public class ImageLoader {

	public static String TAG = "BitmapMgrTAG";
	/**
	 * Fixed pool of three threads, created on the first executeRunnable and set to null by stop.
	 */
	private ExecutorService executorServicel;
	public Context mContext = null;
	public Handler handler;

	/**
	 * Bundle keys of the result Message that is sent when no bitmap is attached as obj.
	 */
	public static String HANDLE_KEY_URL = "url";
	public static String HANDLE_KEY_PATH = "path";
	public static String HANDLE_KEY_RETCODE = "retCode";

	public ImageLoader(Context context, Handler _handler) {
		this.mContext = context;
		this.handler = _handler;
	}

	/**
	 * A null url is ignored; the cache path comes from the url, so the downloader saves the image
	 * there.
	 */
	public void start(String url) {
		Log.d(TAG, "start=>>url is->" + url);
		if (null != url) {
			BitmapDownloader bitmapDownloader = new BitmapDownloader(url,
					StorageUtils.getImageCachePath(url));
			executeRunnable(bitmapDownloader);
		}
	}

	/**
	 * Same as start(url), but a non-empty cookie is sent as a Cookie request header.
	 */
	public void start(String url, String cookie) {
		Log.d(TAG, "start=>>url is->" + url);
		if (null != url) {
			BitmapDownloader bitmapDownloader = new BitmapDownloader(url,
					StorageUtils.getImageCachePath(url), cookie);
			executeRunnable(bitmapDownloader);
		}
	}

	/**
	 * shutdownNow interrupts running downloads and clearing the handler drops queued results; a
	 * task that reads the handler field after this posts nothing.
	 */
	public void stop() {
		if (null != executorServicel) {
			executorServicel.shutdownNow();
			executorServicel = null;
		}
		if (null != handler) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	public void executeRunnable(Runnable command) {
		if (command == null)
			throw new NullPointerException();
		if (null == executorServicel) {
			executorServicel = Executors.newFixedThreadPool(3);
		}
		try {
			executorServicel.execute(command);
		} catch (RejectedExecutionException e1) {
			// shutdown,try again
			executorServicel = null;
			// A rejected task means the pool was shut down, so a fresh pool replaces it and the
			// task is submitted once more; a second rejection drops the task without notice.
			executorServicel = Executors.newFixedThreadPool(3);
			try {
				executorServicel.execute(command);
			} catch (RejectedExecutionException e2) {
				// ignore
				return;
			}
		}
	}

	/**
	 * 采用urlimageviewhelper的内存缓存机制
	 * 
	 * @param url
	 * @return
	 */
	public static Bitmap getBitmap(String url) {
		// Reads only the in-memory cache of UrlImageViewHelper; nothing is downloaded here.
		return UrlImageViewHelper.getCachedBitmap(url);
	}

	/**
	 * 图片下载
	 */
	public class BitmapDownloader implements Runnable {
		private String url;
		private String path;
		/**
		 * Keeps the decoded image only while path is null; after saving to a cache path it is
		 * cleared, so the Message carries the bundle instead.
		 */
		private Bitmap bitmap;
		private String cookie;

		public BitmapDownloader(String Dimenurl, String f) {
			url = Dimenurl;
			path = f;
		}

		public BitmapDownloader(String Dimenurl, String f, String _cookie) {
			url = Dimenurl;
			path = f;
			cookie = _cookie;
		}

		@Override
		public void run() {
			Log.d(TAG, "run()=>>");
			HttpURLConnection urlConn = null;
			int retCode = -1;// 默认错误
			int re = 3;
			String newUrl = url;
			try {
				// Only URLs on this host get a suffix, checked as 2G, then 3G, then Wi-Fi; with no
				// match the URL is unchanged, and the original url is still the one reported.
				if (url.contains("360buyimg.com")) { // 按网络类型请求不同质量的图片
					if (NetworkUtils.is2GNetwork(mContext)) {
						newUrl = newUrl + "!q20.jpg";
					} else if (NetworkUtils.is3GNetwork(mContext)) {
						newUrl = newUrl + "!q50.jpg";
					} else if (NetworkUtils.isWifiConnected()) {
						newUrl = newUrl + "!q70.jpg";
					}
				}
			} catch (Exception e) {
				// A failure in network detection leaves newUrl as the unmodified URL.
				e.printStackTrace();
			}

			// With re starting at 3, there are at most three passes. Only a null connection leads
			// to another pass. Any exception ends the loop at once and reports retCode -1.
			while (-1 == (retCode) && re-- > 0) {
				urlConn = NetworkUtil.openHttpConnection(newUrl);
				if (null != urlConn) {
					try {
						if (!TextUtils.isEmpty(cookie)) {
							urlConn.addRequestProperty("Cookie", cookie);
						}
						urlConn.setDoInput(true);
						BitmapFactory.Options opts = new BitmapFactory.Options();
						bitmap = BitmapFactory.decodeStream(
								urlConn.getInputStream(), null, opts);
						// A response that does not decode as an image ends the loop with retCode
						// still -1.
						if (null == bitmap)
							break;
						retCode = 0;
						Log.d(TAG, "download was finished->" + url + "  file->"
								+ path);
						Map<String, List<String>> m = urlConn.getHeaderFields();
						if (!m.isEmpty()) {
							for (String key : m.keySet()) {
								TextUtils.isEmpty(key);
							}
						}
						// With a cache path, the image is written to disk and stored in memory
						// under the path, and the field is cleared so the Message reports retCode
						// 0 in the bundle.
						if (null != path) {
							BitmapCache.saveBitmap(path, bitmap); // 缓存在文件中
							BitmapCache.getInstance().putToCache(path, bitmap); // 缓存在内存中
							bitmap = null;
						}
					} catch (IOException e) {
						Log.d(TAG, "IOException->" + url + "  file->" + path
								+ "   ->exception>>" + e.toString());
						retCode = -1;
						bitmap = null;
						break;
					} catch (Exception e) {
						Log.d(TAG, "Exception->" + url + "  file->" + path
								+ "   ->exception>>" + e.toString());
						retCode = -1;
						bitmap = null;
						break;
					} finally {
						// Runs on every pass that opened a connection, including after a break.
						if (null != urlConn)
							urlConn.disconnect();
						urlConn = null;
					}
				}
			}

			// message.obj holds the bitmap only when path is null and decoding returned a bitmap.
			// Otherwise the bundle carries url, path and retCode: -1 when no pass got a connection
			// or a pass failed or decoded no image, 0 when an image was read.
			Handler h = handler;
			if (null != h) {// 通知下载结果
				Message message = h.obtainMessage();
				if (null == bitmap) {
					Bundle data = new Bundle();
					data.putString(HANDLE_KEY_URL, url);
					data.putString(HANDLE_KEY_PATH, path);
					data.putInt(HANDLE_KEY_RETCODE, retCode);
					message.setData(data);
				} else {
					message.obj = bitmap;
				}
				h.sendMessage(message);
			}
		}
	}
}
