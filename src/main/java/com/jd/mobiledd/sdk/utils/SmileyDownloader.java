/*
 * Downloads one smiley image or zip from a URL into the smiley directory and reports through a
 * Callback. run opens an HttpURLConnection with 10-second timeouts, builds the target file from
 * the name and streams the body into it. After saving, onSaved is called; for a non-zip file, the
 * bitmap also goes into the SmileyParser cache and an ImageUpdater is posted to the UI thread. A
 * file that already exists is not downloaded again and triggers no callback.
 */
package com.jd.mobiledd.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.cache.BitmapCache;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SmileyDownloader implements Runnable {

	private final static String TAG = SmileyDownloader.class.getName();
	/**
	 * Package-private, like the view, name and body fields, so ImageUpdater can read them.
	 */
	Callback callback;
	private boolean cancelled = false;
	private String url;
	private Context context;
	/**
	 * Stays 0 if the failure happens before a response arrives; that 0 is what onHttpError then
	 * receives.
	 */
	private int responseCode;
	private int retries = 0;
	private SmileyParser smileyCache;
	ImageView imageView;
	TextView textView;
	String smileyName;
	File savedFile = null;
	TcpUpAsk.Body body;

	public SmileyDownloader(Context context, String url, String tag, ImageView imageView,
			TextView textView, TcpUpAsk.Body msgBean) {
		Logger.d("DownloadSmiley :   ", "tag =  " + tag + "\nurl =" + url);
		this.context = context;
		this.url = url;
		this.smileyName = tag;
		this.imageView = imageView;
		this.textView = textView;
		this.body = msgBean;
	}

	public interface Callback {
		/** 表情保存完毕后回调 */
		void onSaved(File file, String name);

		void onCancel();

		/** 表情显示到UI回调 */
		void onImageReady(ImageView imageView, TextView textView, String smileyName,
				TcpUpAsk.Body msg);

		/** http 响应异常 */
		void onHttpError(int code);
	}

	public final void setCallback(Callback callback2) {
		this.callback = callback2;
	}

	@Override
	public void run() {
		cancelled = false;
		if (!TextUtils.isEmpty(url)) {
			URL downLoadUrl = null;
			try {
				downLoadUrl = new URL(url);
				Logger.d("downloadurl ==", url);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}
			try {
				HttpURLConnection urlConn = (HttpURLConnection) downLoadUrl.openConnection();
				urlConn.setDoInput(true);
				/** 设置连接超时 */
				urlConn.setConnectTimeout(10 * 1000);
				/** 设置读取超时 */
				urlConn.setReadTimeout(10 * 1000);
				urlConn.connect();
				responseCode = urlConn.getResponseCode();
				if (responseCode == 200) {
					InputStream inputStream = null;
					inputStream = urlConn.getInputStream();
					// available() counts only the bytes readable without blocking; total is used
					// only to cap count.
					long total = inputStream.available(); // 得到文件大小
					Logger.d("total=", String.valueOf(inputStream.available()));
					FileOutputStream fos = null;
					savedFile = null;
					savedFile = StorageUtils.getSmileyDir(context);
					if (!(savedFile.exists())) {
						savedFile.mkdirs();
					}
					// Name examples: "pack.zip" is saved as dir/pack.zip, a name containing "#E-j"
					// or "#E-b" gets ".gif" appended, and any other name gets ".png".
					if (smileyName.contains(".zip")) {
						savedFile = new File(savedFile, smileyName);
					} else if (smileyName.contains("#E-j") || smileyName.contains("#E-b")) {
						savedFile = new File(StorageUtils.getSmileyDir(context) + File.separator
								+ smileyName + ".gif");
					} else {
						savedFile = new File(StorageUtils.getSmileyDir(context) + File.separator
								+ smileyName + ".png");
					}

					// Comparing canonical paths stops a name with ".." segments from writing
					// outside the smiley directory; such a download ends quietly with no callback.
					if (!isInsideDir(StorageUtils.getSmileyDir(context), savedFile)) {
						inputStream.close();
						return;
					}

					if (savedFile.exists()) {
						Logger.d("file :", "文件已存在   " + savedFile.getAbsolutePath());
						inputStream.close();
						urlConn.disconnect();
					} else {
						savedFile.createNewFile();
						if (savedFile != null) {
							fos = new FileOutputStream(savedFile);
							// If a read or write throws, complete stays false, and the finally
							// block deletes the partial file so a later run won't treat it as
							// already saved.
							boolean complete = false;
							try {
							long count = 0;
							int len = 0;
							byte[] buf = new byte[4096];
							while ((len = inputStream.read(buf, 0, buf.length)) > 0) {
								fos.write(buf, 0, len);
								fos.flush();
								count += len;
								if (count >= total) {
									count = total;
								}
							}
							Logger.d("写完的file  = :", savedFile.getAbsolutePath());
							fos.flush();
							complete = true;
							} finally {
							fos.close();
							inputStream.close();
							if (!complete) {
								savedFile.delete();
							}
							}
							if (this.callback != null && !cancelled) {
								Logger.i("表情下载成功", "表情存储路径" + savedFile.getAbsolutePath());
								this.callback.onSaved(savedFile, smileyName);
							}

							// Zip files are only saved; images are also cached and shown.
							if (this.callback != null && !cancelled&&!smileyName.contains("zip")) {
								/** 保存缓存 */
								if (smileyCache == null) {
									smileyCache = SmileyParser.getInstance();
								}
								smileyCache.addSmiley(smileyName, BitmapCache
										.getInstance().getBitmapByPath
										(savedFile.getAbsolutePath()));
								// 更新UI线程显示表情
								((Activity)context).runOnUiThread(new ImageUpdater(this));
							}
							return;

						} else {
							inputStream.close();
						}
					}
				} else {
					this.callback.onHttpError(responseCode);
				}

			} catch (IOException e) {
				// A URL containing "*" reports onCancel; any other URL reports onHttpError with
				// the last response code.
				if (!url.contains("*")) {
					this.callback.onHttpError(responseCode);
				} else {
					this.callback.onCancel();
				}
				cancelled = true;
				e.printStackTrace();
			} catch (Exception e) {
				if (this.callback != null) {
					this.callback.onHttpError(responseCode);
				}
				e.printStackTrace();
			}
		}
	}

	/**
	 * The trailing separator keeps "/x/smiley" from matching a file under "/x/smileyOther".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

}
