/*
 * Process-wide singleton that passes image requests to UrlImageViewHelper, with a switch that
 * turns off network loading. When the switch is off, each displayImage overload passes an empty
 * URL instead, still handing over the placeholder and callback. It also exposes the helper's
 * memory cache lookup, the file path the helper uses for a URL, and cache cleanup.
 * clearCacheAndExit is the only method that shuts down the ten-thread pool created by the
 * constructor.
 */
package com.jd.mobiledd.sdk.asyncloadbitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UrlImageLoader {

	private static UrlImageLoader mInstance = null;
	private Context mContext;
	private boolean mIsCanLoadImgFromWeb;
	private ExecutorService executorService;

	private UrlImageLoader() {
		mIsCanLoadImgFromWeb = true; // 默认可以从网络下载图片
		executorService = Executors.newFixedThreadPool(10);
	}

	/**
	 * Creates the instance on the first call; later calls return the same object with its current
	 * web-loading flag.
	 */
	public static UrlImageLoader getInstance() {
		if (mInstance == null) {
			mInstance = new UrlImageLoader();
		}
		return mInstance;
	}

	/**
	 * Affects every later displayImage call on the shared instance; loadUrlDrawable and getBitmap
	 * do not check it.
	 */
	public void enableLoadFromWeb(boolean enable) {
		mIsCanLoadImgFromWeb = enable;
	}

	public void displayImage(ImageView imageView, final String url,
			Drawable loadingDrawable) {
		if (mIsCanLoadImgFromWeb) { // 允许加载网络图片
			// A null placeholder selects the helper overload that takes none.
			if (loadingDrawable == null) {
				UrlImageViewHelper.setUrlDrawable(imageView, url);
			} else {
				UrlImageViewHelper.setUrlDrawable(imageView, url,
						loadingDrawable);
			}
		} else { // 不允许加载网络图片
			UrlImageViewHelper.setUrlDrawable(imageView, "", loadingDrawable);
		}
	}

	public void displayImage(ImageView imageView, final String url,
			int loadingResource) {
		if (mIsCanLoadImgFromWeb) {
			UrlImageViewHelper
					.setUrlDrawable(imageView, url, loadingResource);
		} else { // 不允许加载网络图片
			UrlImageViewHelper.setUrlDrawable(imageView, "", loadingResource);
		}
	}

	public void displayImage(ImageView imageView, String url) {
		if (mIsCanLoadImgFromWeb) { // 允许加载网络图片
			UrlImageViewHelper.setUrlDrawable(imageView, url);
		} else { // 不允许加载网络图片
			UrlImageViewHelper.setUrlDrawable(imageView, "");
		}
	}

	public void displayImage(ImageView imageView, final String url,
			int loadingResource, UrlImageViewCallback callback) {
		if (mIsCanLoadImgFromWeb) {
			UrlImageViewHelper.setUrlDrawable(imageView, url, loadingResource,
					callback);
		} else { // 不允许加载网络图片
			UrlImageViewHelper.setUrlDrawable(imageView, "", loadingResource,
					callback);
		}
	}

	/**
	 * 异步加载图片
	 * 
	 * @param c
	 * @param url
	 * @param callback
	 */
	public void loadUrlDrawable(Context c, final String url,
			UrlImageViewCallback callback) {
		UrlImageViewHelper.loadUrlDrawable(c, url, callback);
	}

	/**
	 * 获取图片
	 * 
	 * @param url
	 * @return
	 */
	public Bitmap getBitmap(String url) {
		return UrlImageViewHelper.getCachedBitmap(url);
	}

	/**
	 * 以文件的方式存取
	 * 
	 * @param context
	 * @param url
	 * @return
	 */
	public String getFilePath(Context context, String url) {
		// The helper's file name for the URL, resolved in the app's private files directory; the
		// file may not exist yet.
		File file = context.getFileStreamPath(UrlImageViewHelper
				.getFilenameForUrl(url));
		return file.getAbsolutePath();
	}

	/**
	 * 清除缓存中所有内容
	 */
	public void cleanup(Context context) {
		// Passes age 0, so no cached entry counts as young enough to keep.
		UrlImageViewHelper.cleanup(context, 0L);
	}

	/**
	 * 释放内存
	 */
	public void clearCacheAndExit(Context context, boolean shutdownThreadPool) {
		UrlImageViewHelper.cleanup(context, 0L);
		// shutdown lets queued tasks finish; after it the singleton holds no pool, while
		// getInstance keeps returning the same object.
		if (shutdownThreadPool && executorService != null) {
			executorService.shutdown();
			executorService = null;
		}
	}

}
