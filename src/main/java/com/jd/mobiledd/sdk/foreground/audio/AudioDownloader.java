/*
 * Downloads an audio file from a URL into the audio cache directory on a background AsyncTask and
 * reports the outcome to a DownloadListener, passing along the ImageView given to download. One
 * task is shared by all instances through a static field, so a new download cancels the one before
 * it. A file already cached under the URL's last path segment is returned without any network
 * call. Otherwise the body is streamed to a ".tmp" file and then renamed into place. Listener
 * callbacks run on the UI thread: onStart only when a network fetch begins, then onSuccess,
 * onFailure or onCancel.
 */
package com.jd.mobiledd.sdk.foreground.audio;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jd.mobiledd.sdk.utils.StorageUtils;
import com.jd.mobiledd.sdk.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AudioDownloader {

	private static final String TAG = AudioDownloader.class.getName();

	/**
	 * Each callback receives the ImageView that was passed to download, so a caller can update the
	 * view that started the request.
	 */
	public static interface DownloadListener {
		void onSuccess(String filePath,ImageView imageView);
		void onFailure(ImageView imageView);
		void onCancel(ImageView imageView);
		void onStart(ImageView imageView);
	}

	/**
	 * Static, so it is shared by every AudioDownloader and only the most recent download stays
	 * active.
	 */
	private static DownloadTask currentTask = null;

	/**
	 * Read when each callback fires, not when the task starts, so a listener set after download is
	 * still used; with null, results are dropped.
	 */
	private DownloadListener listener = null;
	private final File cacheDir = StorageUtils.getAudioDir();

	public final void setListener(final DownloadListener listener) {
		this.listener = listener;
	}

	public final void download(final String url, ImageView imageView) {
		// cancel(true) may interrupt the running download, and the old task then reports onCancel
		// instead of a result.
		if (currentTask != null) {
			currentTask.cancel(true);
		}
		currentTask = new DownloadTask(imageView);
		currentTask.execute(url);
	}

	final class DownloadTask extends AsyncTask<String, Void, String> {
		private final WeakReference<ImageView> imageViewRef;
		private ImageView imageView = null;

		private DownloadTask(final ImageView imageView) {
			this.imageView = imageView;
			this.imageViewRef = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected final String doInBackground(final String... params) {
			// Only the first URL is used; a null result means failure.
			return downloadAudio(params[0]);
		}

		@Override
		protected final void onPostExecute(final String filePath) {
			Logger.i("hh","onPostExecute --->");
			// Runs on the UI thread after doInBackground, and only if the task was not cancelled.
			if (listener != null) {
				if (filePath != null) {
					listener.onSuccess(filePath,imageView);
				} else {
					listener.onFailure(imageView);
				}
			}
		}

		@Override
		protected final void onProgressUpdate(final Void[] values) {
			if (listener != null) {
				listener.onStart(imageView);
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected final void onCancelled() {
			Logger.e("hh-取消","onCancelled 被取消了");
			if (listener != null) {
				listener.onCancel(imageView);
			}
			super.onCancelled();
		}

		private String downloadAudio(final String url) {
			String filePath = null;
			if (TextUtils.isEmpty(url)) {
				return filePath;
			}

			final String name = url.substring(url.lastIndexOf('/') + 1);
			filePath = AudioDownloader.this.cacheDir.getAbsolutePath()	+ File.separator + name;
			Logger.i( "hh-download-filePath" ,filePath);
			final File audioFile = new File(filePath);

			// 判断文件是否存在
			if (audioFile.exists()) {
				// 打印下文件的目录和文件的名称
				Logger.i( "hh","file exists filePath=" + audioFile.getAbsolutePath() + "  file length=" + audioFile.length());
				return filePath;
			}

			this.publishProgress(); // 开始下载,并通知监听器

			Logger.i( "hh","downloadAudio --->:" + url);
			URL audioUrl = null;
			try {
				audioUrl = new URL(url);
			} catch (MalformedURLException e) {
				Logger.e( "hh","downloadAudio: new URL(url) e");
				e.printStackTrace();
				return null;
			}

			HttpURLConnection conn = null;
			try {
				Logger.i( "hh","downloadAudio: HttpURLConnection conn...... ");
				conn = (HttpURLConnection) audioUrl.openConnection();
				conn.setDoInput(true);
				conn.connect();
			} catch (IOException e) {
				Logger.e( "hh","downloadAudio: HttpURLConnection conn, fail....");
				e.printStackTrace();
				return null;
			}

			InputStream is = null;
			try {
				is = conn.getInputStream();
			} catch (IOException e) {
				Logger.e( "hh","downloadAudio: HttpURLConnection conn, fail....");
				e.printStackTrace();
				return null;
			}

			Logger.i( "hh",audioFile.getAbsolutePath());
			// Writing to a ".tmp" sibling first keeps a partial download from passing the exists
			// check above on a later call; only a completed stream is renamed to the real name.
			final File tmpFile = new File(audioFile.getAbsolutePath() + ".tmp");
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(tmpFile);
			} catch (FileNotFoundException e) {
				try { is.close(); } catch (IOException ignored) { }
				Logger.e( "hh","downloadAudio: HttpURLConnection conn, fail....");
				e.printStackTrace();
				return null;
			}

			try {
				byte[] readBuf = new byte[1024 * 4];
				int len = 0;
				// read returns -1 at end of stream, which ends the loop; each chunk is at most
				// 4096 bytes.
				while ((len = is.read(readBuf, 0, readBuf.length)) > 0) {
					fos.write(readBuf, 0, len);
					fos.flush();
				}
				fos.flush();
				fos.close();
				is.close();
				tmpFile.renameTo(audioFile);
				Logger.i( "hh","downloadAudio: HttpURLConnection conn, success....");
			} catch (IOException e) {
				// Returning null here makes onPostExecute report onFailure.
				filePath = null;
				try { fos.close(); } catch (IOException ignored) { }
				try { is.close(); } catch (IOException ignored) { }
				Logger.e( "hh","downloadAudio: HttpURLConnection conn, fail....");
				e.printStackTrace();
			}

			return filePath;
		}
	}
}
