/*
 * Static helpers put a chat message's picture into an ImageView, choosing between local files,
 * in-memory bitmap caches and network downloads, with a broken-image drawable as the fallback.
 * showMsgImage serves list thumbnails through the shared ListBitmapUtils cache and UrlImageLoader.
 * showPreViewImage and showPreViewImageOriginal serve the preview screen: they read local files
 * through getLocalCachedImgThumb (CacheUtils plus BitmapToolkit) and otherwise start an
 * ImageDownloaderUtils download. While a preview download runs, a spinner ImageView is shown and
 * animated by startInifiteAnim. The success, failed and error callbacks hide it again through
 * stopInifiteAnim, which posts its work to the UI thread.
 */
package com.jd.mobiledd.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jd.mobiledd.sdk.BaseApplication;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.asyncloadbitmap.UrlImageLoader;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.http.NetUtils;
import com.jd.mobiledd.sdk.http.protocol.TBitmapUploader;
import com.jd.mobiledd.sdk.util.cache.ListBitmapUtils;
import com.jd.mobiledd.sdk.utils.ImageDownloaderUtils.IImageDownloadNotify;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;

import java.io.File;

public class MessageImageUtil {

	/**
	 * Chooses the bitmap for a message image. The order is the local file through the shared list
	 * cache, then the file UrlImageLoader already holds for the URL, then a network load. A
	 * broken-image placeholder shows when nothing is found or there is no network. Does nothing
	 * when imageView is null.
	 */
	public static void showMsgImage(final Activity context,
			ImageView imageView, String path, String localpath,
			String picThumbnailUri) {
		if (imageView != null) {
			Bitmap realBm = null;
			// The thumbnail file is tried first, and a list-cache miss decodes it from disk. The
			// localpath branch below runs afterwards either way and can replace what this block
			// sets.
			if (FileUtils.isFileExist(picThumbnailUri)) {
				realBm = ForegroundAppSetting.getInstance().mListBitmapUtils
						.get(picThumbnailUri);
				if(realBm == null){
					realBm = ListBitmapUtils.loadBitmapFromPath(picThumbnailUri,540,960);
				}
				if(realBm == null){
					imageView
					.setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
				}else{
					imageView.setImageBitmap(realBm);
				}
			}
			// A local original is looked up only in the list cache and is never decoded from disk
			// here. A cache miss therefore shows the broken-image drawable even though the file
			// exists.
			if (FileUtils.isFileExist(localpath)) {
				realBm = ForegroundAppSetting.getInstance().mListBitmapUtils
						.get(localpath);
				if(realBm == null){
					imageView
					.setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
				}else{
					imageView.setImageBitmap(realBm);
				}
			}else  if(NetUtils.isNetworkAvailable(context)){
				// When UrlImageLoader has no file path for the URL, the image is loaded through
				// displayImage with the download icon shown meanwhile.
				String filePath = UrlImageLoader.getInstance().getFilePath(context, path);
				if(TextUtils.isEmpty(filePath)){
					UrlImageLoader imageLoader2 = UrlImageLoader.getInstance();
					
					imageLoader2.displayImage(imageView, path, R.drawable.jd_dongdong_sdk_default_download_icon,
							new UrlImageViewCallback() {
								@Override
								public void onLoaded(ImageView imageView,
										Bitmap loadedBitmap, String url, boolean loadedFromCache) {
									// Only a failed load is handled in this callback; it never
									// sets a loaded bitmap on the view itself.
									if (loadedBitmap == null) {
										imageView
												.setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
									}
								}
							});
				}else{
					// UrlImageLoader knows a file for this URL, so the shared list cache is
					// checked under that file path before falling back to displayImage.
					Bitmap map = ForegroundAppSetting.getInstance().mListBitmapUtils
							.get(filePath);
					if(map == null){
						
						UrlImageLoader imageLoader2 = UrlImageLoader.getInstance();
						
						imageLoader2.displayImage(imageView, path, R.drawable.jd_dongdong_sdk_default_download_icon,
								new UrlImageViewCallback() {
									@Override
									public void onLoaded(ImageView imageView,
											Bitmap loadedBitmap, String url, boolean loadedFromCache) {
										if (loadedBitmap == null) {
											imageView
													.setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
										}
									}
								});
					}else{
						imageView.setImageBitmap(map);
					}
				}
			}else {
				// There is no local original and no network, so the broken-image drawable is the
				// only option.
				imageView
				.setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
			}
		}
	}

	/**
	 * 点击图片时图片预览
	 */
	public static void showPreViewImage(final Activity context, final ImageView imageView,
			final ImageView progressViewAnim, final String path, final String localpath, String picThumbnailUri,
			final String picBigUri, final boolean isOriImage,final TextView textViewOri) {
		// Sources are tried in order: the localpath file, then the picBigUri file, then a
		// download. When localpath is empty only picBigUri is tried, and when both are empty the
		// view is left unchanged.
		if (!TextUtils.isEmpty(localpath)) {
			Bitmap bitmapOri = getLocalCachedImgThumb(new File(localpath),context);
			if (bitmapOri == null) {
				// The emptiness check guards the File constructor, which throws
				// NullPointerException on a null path.
				Bitmap bm = getLocalCachedImgThumb(TextUtils.isEmpty(picBigUri) ? null : new File(picBigUri),context);
				if (bm == null) {
					// 网络
					if (NetUtils.isNetworkAvailable(context)) {
						// The download icon and the visible spinner stay up until one of the
						// notifier callbacks below replaces them.
						imageView.setImageResource(R.drawable.jd_dongdong_sdk_default_download_icon);
						progressViewAnim.setVisibility(View.VISIBLE);
						startInifiteAnim(progressViewAnim,context);
						ImageDownloaderUtils imageDownUtils = new ImageDownloaderUtils();
						imageDownUtils
								.setNotifyer(new IImageDownloadNotify() {

									@Override
									public void onSetImageBitmapSuccess(
											ImageView imageView, ImageView progressViewAnim,  TextView textViewOri,
											ProgressBar progressViewCircle, boolean isSuccess) {
										stopInifiteAnim(progressViewAnim,context);
										progressViewAnim.setVisibility(View.GONE);
										// 大图获取失败
										if (!isSuccess) {
											imageView
													.setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
										}
									}

									@Override
									public void onSetImageBitmapFailed(
											final ImageView imageView, final ImageView progressViewAnim, final TextView picOriTextTv,
											ProgressBar progressViewCircle, boolean isSuccess) {
										// The failed and error callbacks wrap their view updates
										// in runOnUiThread; the success callback updates views
										// without posting.
										context
												.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														stopInifiteAnim(progressViewAnim,context);
														imageView
																.setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
													}
												});
									}

									@Override
									public void onSetImageBitmapError(
											final ImageView imageView, final ImageView progressViewAnim, TextView picOriTextTv,
											ProgressBar progressViewCircle) {
										context
												.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														stopInifiteAnim(progressViewAnim,context);
														imageView
																.setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
													}
												});
									}
									@Override
									public void onProgress(ImageView imageView,
											ImageView progressViewAnim, TextView picOriTextTv,
											ProgressBar progressViewCircle,
											final long allUploadLength, long TotalLength, TextView textViewOriginal) {
										context
												.runOnUiThread(new Runnable() {
													@Override
													public void run() {
													}
												});
									}
								});
						// The target file picBigUri and the URL path are passed, along with a URL
						// derived from path by TBitmapUploader.splitUrl. isOriImage and
						// textViewOri are forwarded unchanged.
						imageDownUtils.download(context, picBigUri, path,
								TBitmapUploader.splitUrl(path, 0, 0,null, context),imageView, progressViewAnim, null,null,isOriImage,textViewOri);
					}else{
						//无网络
						stopInifiteAnim(progressViewAnim,context);
						// Without network the spinner is stopped, which also hides it, and the
						// broken-image drawable is shown.
						imageView
								.setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
					}
				} else {
					// 大图未失效
					if(isOriImage){
						// Both branches show the cached big image. Only the else branch stops and
						// hides the spinner.
						imageView.setImageBitmap(bm);
					}else{
						stopInifiteAnim(progressViewAnim,context);
						imageView.setImageBitmap(bm);
					}
				}
			} else {
				// 原图获取成功
				stopInifiteAnim(progressViewAnim,context);
				// The local original was decoded or found in CacheUtils, so it is shown directly
				// and the spinner is hidden.
				imageView.setImageBitmap(bitmapOri);
			}
		} else if (!TextUtils.isEmpty(picBigUri)) {
			// This runs the same download flow as above when no local original path is given. This
			// success callback stops the spinner but does not set it to GONE itself;
			// stopInifiteAnim does that.
			Bitmap bm = getLocalCachedImgThumb(new File(picBigUri),context);
			if (bm == null) {
				// 网络
				if (NetUtils.isNetworkAvailable(context)) {
					imageView.setImageResource(R.drawable.jd_dongdong_sdk_default_download_icon);
					progressViewAnim.setVisibility(View.VISIBLE);
					startInifiteAnim(progressViewAnim,context);
					ImageDownloaderUtils imageDownUtils = new ImageDownloaderUtils();
					imageDownUtils
							.setNotifyer(new IImageDownloadNotify() {

								@Override
								public void onSetImageBitmapSuccess(
										ImageView imageView, ImageView progressViewAnim, TextView textViewOri,
										ProgressBar progressViewCircle, boolean isSuccess) {
									stopInifiteAnim(progressViewAnim,context);
									// 大图获取失败
									if (!isSuccess) {
										imageView
												.setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
									}
								}

								@Override
								public void onSetImageBitmapFailed(
										final ImageView imageView, final ImageView progressViewAnim, TextView picOriTextTv,
										ProgressBar progressViewCircle, boolean isSuccess) {
									context
											.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													stopInifiteAnim(progressViewAnim,context);
													imageView
															.setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
												}
											});
								}

								@Override
								public void onSetImageBitmapError(
										final ImageView imageView, final ImageView progressViewAnim,TextView picOriTextTv,
										ProgressBar progressViewCircle) {
									context
											.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													stopInifiteAnim(progressViewAnim,context);
													imageView
															.setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
												}
											});
								}
								
								@Override
								public void onProgress(ImageView imageView,
										ImageView progressViewAnim, TextView picOriTextTv,
										ProgressBar progressViewCircle,
										final long allUploadLength, long TotalLength, TextView textViewOriginal) {
									context
											.runOnUiThread(new Runnable() {
												@Override
												public void run() {
												}
											});
								}
							});
					imageDownUtils.download(context, picBigUri, path,
							TBitmapUploader.splitUrl(path, 0, 0,null, context),imageView, progressViewAnim, null,null,isOriImage,textViewOri);
				}else{
					//无网络
					stopInifiteAnim(progressViewAnim,context);
					imageView
							.setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
				}
			} else {
				// 大图未失效
				if(isOriImage){
					imageView.setImageBitmap(bm);
				}else{
					stopInifiteAnim(progressViewAnim,context);
					imageView.setImageBitmap(bm);
				}
			}

		}
	}
	
	
	/**
	 * 点击查看原图
	 */
	public static void showPreViewImageOriginal(final Activity context, final ImageView imageView,
			final ImageView progressViewAnim, final String path, final String localpath, String picThumbnailUri,
			final String picBigUri, final boolean isOriImage,final TextView textViewOri) {
		// Only a non-empty localpath is handled. picBigUri serves only as a placeholder while the
		// original downloads into localpath.
		if (!TextUtils.isEmpty(localpath)) {
			Bitmap bitmapOri = getLocalCachedImgThumb(new File(localpath),context);
			if (bitmapOri == null) {
					// 网络
					if (NetUtils.isNetworkAvailable(context)) {
						// The big image is shown as a placeholder during the download.
						// getLocalCachedImgThumb returns null for a missing file, and
						// setImageBitmap(null) then clears the view.
						if(!TextUtils.isEmpty(picBigUri)){
							Bitmap bm = getLocalCachedImgThumb(new File(picBigUri),context);
							imageView.setImageBitmap(bm);
						}else{
							imageView.setImageResource(R.drawable.jd_dongdong_sdk_default_download_icon);
						}
						progressViewAnim.setVisibility(View.VISIBLE);
						startInifiteAnim(progressViewAnim,context);
						ImageDownloaderUtils imageDownUtils = new ImageDownloaderUtils();
						imageDownUtils
								.setNotifyer(new IImageDownloadNotify() {

									@Override
									public void onSetImageBitmapSuccess(
											ImageView imageView, ImageView progressViewAnim, TextView textViewOriLocal,
											ProgressBar progressViewCircle, boolean isSuccess) {
										// 大图获取失败
										if (!isSuccess) {
											imageView
													.setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
										}
										stopInifiteAnim(progressViewAnim,context);
										// This uses the captured method parameter textViewOri, not
										// the callback's textViewOriLocal. It is hidden whenever
										// this callback runs, whether isSuccess is true or false.
										textViewOri.setVisibility(View.GONE);
										
									}

									@Override
									public void onSetImageBitmapFailed(
											final ImageView imageView, final ImageView progressViewAnim, final TextView textViewOriLocal,
											ProgressBar progressViewCircle, boolean isSuccess) {
										context
												.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														stopInifiteAnim(progressViewAnim,context);
														imageView
																.setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
														// On failure the label text is reset instead of
														// being hidden, so the prompt stays on screen.
														textViewOri.setText("查看原图");
													}
												});
									}

									@Override
									public void onSetImageBitmapError(
											final ImageView imageView, final ImageView progressViewAnim,  final TextView textViewOriLocal,
											ProgressBar progressViewCircle) {
										context
												.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														stopInifiteAnim(progressViewAnim,context);
														imageView
																.setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
														textViewOri.setText("查看原图");
													}
												});
									}
									@Override
									public void onProgress(ImageView imageView,
											ImageView progressViewAnim, TextView textViewOriLocal,
											ProgressBar progressViewCircle,
											final long allUploadLength, final long TotalLength, TextView textViewOriginal) {
										context
												.runOnUiThread(new Runnable() {
													@Override
													public void run() {
													}
												});
									}
								});
						// Unlike the big-image flow, localpath is the target and the raw path is
						// passed for both URL arguments, with no splitUrl step.
						imageDownUtils.download(context, localpath, path,path,imageView, progressViewAnim, null,null,isOriImage,textViewOri);
					}else{
						//无网络
						stopInifiteAnim(progressViewAnim,context);
						imageView
								.setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
					}
				} else {
					// 原图获取成功
					stopInifiteAnim(progressViewAnim,context);
					if(isOriImage){
						imageView.setImageBitmap(bitmapOri);
					}else{
						imageView.setImageBitmap(bitmapOri);
					}
				}
			} 
	}

	/**
	 * Decodes pathLocal from disk on every call, passing the screen width and height, and skips
	 * every cache. A missing file leaves the view untouched, and a file that fails to decode shows
	 * the broken-image drawable.
	 */
	public static void showLocalImage(ImageView imageView, String pathLocal) {
		if (FileUtils.isFileExist(pathLocal)) {
			Bitmap bitmap = null;
			bitmap = ListBitmapUtils.loadBitmapFromPath(pathLocal, BaseApplication.getInst().getScreenWidth(), BaseApplication.getInst().getScreenHeight());
			if(bitmap == null){
				imageView
				.setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
			}else{
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Returns the CacheUtils bitmap keyed by the file's absolute path. On a miss it builds one
	 * with BitmapToolkit.scaleBitmapThumb and stores it, so later calls for the same path hit the
	 * cache. A null file, a missing file or a failed scale returns null, and a null result is
	 * never cached, so each call tries again. mContext is not read.
	 */
	private static Bitmap getLocalCachedImgThumb(File file,Context mContext) {
		Bitmap bitmap = null;
		if (file != null && file.exists()) {
			bitmap = CacheUtils.getCacheImage(file.getAbsolutePath());
			if (bitmap == null) {
				bitmap = BitmapToolkit.scaleBitmapThumb(file);
				if (bitmap != null) {
					CacheUtils.cachedImage(file.getAbsolutePath(), bitmap);
				}
			}
		}
		return (bitmap);
	}

	/**
	 * Loads the infinite animation resource, then replaces its interpolator with a linear one and
	 * its duration with 1000 ms, so each cycle runs at a constant speed. It calls startAnimation
	 * directly without posting and does not change visibility, so callers set VISIBLE first.
	 */
	public static void startInifiteAnim(ImageView imageView,Activity mContext){
		Animation anim = AnimationUtils.loadAnimation(mContext,
				R.anim.jd_dongdong_sdk_infinite_anim);
		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration(1000L);
		imageView.startAnimation(anim);
	}
	
	/**
	 * Posts to the UI thread, so download callbacks can call it from any thread. It also sets the
	 * view to GONE, so the view must be made VISIBLE again before the next start.
	 */
	public static void stopInifiteAnim(final ImageView imageView,Activity mContext){
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				imageView.clearAnimation();
				imageView.setVisibility(View.GONE);
			}
		});
	}
	
}
