/*
 * Loads images into views in two ways: static helpers that build Glide requests, and an instance
 * that downloads a URL to a file on its own thread and then shows it. Every Glide helper first
 * calls isActivityDestroyed and starts no request when the context is a BaseActivity that is
 * already destroyed. The helpers differ only in caching, placeholder, blur and target. For the
 * download path, a caller sets a LoadListener and then calls load; the worker thread and the UI
 * thread both read that listener to report each outcome. Two small helpers beside these set view
 * backgrounds.
 */
package com.jd.mobiledd.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jd.mobiledd.sdk.foreground.activity.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public final class ImageLoader {

    /**
     * Computed once when the class loads, with integer division: a 1080-pixel-wide screen gives
     * 270.
     */
    public static final int SCREEN_QUARTER_WIDTH = ScreenUtils.getScreenWidth() / 4;

    /**
     * Also fixed at class load; a 1920-pixel-high screen gives 240.
     */
    public static final int SCREEN_EIGHTH_HEIGHT = ScreenUtils.getScreenHeight() / 8;

    public static void loadWithPlaceholder(final Context context, final String imageUrl, final ImageView imageView, int placeholderId) {
        // The same drawable serves as placeholder and as error image. DiskCacheStrategy.ALL keeps
        // both the downloaded source and the resized result on disk, and listener(null) leaves no
        // callback attached.
        if (!isActivityDestroyed(context)) {
            Glide.with(context)
                    .load(imageUrl)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(false)
                    .error(placeholderId)
                    .placeholder(placeholderId)
                    .listener(null)
                    .into(imageView);
        }
    }

    public static void loadResourceWithPlaceholder(final Context context, final int resourceId, final ImageView imageView, int placeholderId) {
        // No disk cache and no memory cache, so the resource is decoded again on every call; a
        // failure still falls back to placeholderId.
        if (!isActivityDestroyed(context)) {
            Glide.with(context)
                    .load(resourceId)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .error(placeholderId)
                    .placeholder(placeholderId)
                    .listener(null)
                    .into(imageView);
        }
    }

    public static void loadImage(Context context, String url, final ImageView imageView) {
        if (!isActivityDestroyed(context)) {
            Glide.with(context)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(false)
                    .listener(null)
                    .into(imageView);
        }
    }

    public static void loadResource(Context context, int resId, final ImageView imageView) {
        // The resource is its own placeholder, so it appears at once and is replaced by the same
        // image when Glide finishes decoding.
        if (!isActivityDestroyed(context)) {
            Glide.with(context)
                    .load(resId)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(false)
                    .placeholder(resId)
                    .into(imageView);
        }
    }

    public static void loadBlurResource(Context context, int resId, final ImageView imageView) {
        if (!isActivityDestroyed(context)) {
            // The placeholder is the unblurred resource, shown until the blurred bitmap produced
            // by BlurTransformation is ready.
            Glide.with(context)
                    .load(resId)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(false)
                    .bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(context))
                    .placeholder(resId)
                    .into(imageView);
        }
    }

    public static void loadBlurImage(Context context, String imageUrl, final ImageView imageView,
                                     int placeholderId) {
        if (!isActivityDestroyed(context)) {
            // dontAnimate makes the blurred result replace the placeholder without a fade; no
            // error drawable is set here.
            Glide.with(context)
                    .load(imageUrl)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(false)
                    .bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(context))
                    .placeholder(placeholderId)
                    .into(imageView);
        }
    }

    public static void loadImageWithListener(ImageView imageView, String imageUrl,
                                             RequestListener<String, GlideDrawable> requestListener) {
        try {
            // The context comes from the view itself, so the destroyed check covers the activity
            // that hosts it. No cache options are set, which leaves Glide's defaults.
            Context context = imageView.getContext();
            if (!isActivityDestroyed(context)) {
                DrawableTypeRequest<String> request = Glide.with(context).load(imageUrl);
                request.listener(requestListener);
                request.into(imageView);
            }
        } catch (Exception e) {
            // 加载失败时忽略
        }
    }

    /**
     * The target receives the drawable instead of a view, so the caller decides what to do with
     * it.
     */
    public static void loadIntoTarget(Context context, String imageUrl, SimpleTarget<GlideDrawable> sizeReadyTarget) {
        if (!isActivityDestroyed(context)) {
            DrawableTypeRequest<String> request = Glide.with(context).load(imageUrl);
            request.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false);
            request.into(sizeReadyTarget);
        }
    }

    public static void loadIntoTargetSized(Context context, String imageUrl, SimpleTarget<GlideDrawable> sizeReadyTarget, int width, int height) {
        if (!isActivityDestroyed(context)) {
            DrawableTypeRequest<String> request = Glide.with(context).load(imageUrl);
            request.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false);
            // override fixes the decode size at width by height pixels, so Glide does not wait for
            // the target to report a size.
            request.override(width, height).into(sizeReadyTarget);
        }
    }

    /**
     * Only a BaseActivity can be found destroyed; a null context or any other context type returns
     * false and lets the request go ahead.
     */
    private static boolean isActivityDestroyed(Context context) {
        boolean isDestroyed = false;
        if ((context != null) && (context instanceof BaseActivity)) {
            isDestroyed = ((BaseActivity) context).isDestroyed();
        }
        return isDestroyed;
    }

    @SuppressWarnings("deprecation")
    public static void setViewBackground(View view, Drawable drawable) {
        // setBackground exists from API 16 (Jelly Bean). Older devices use setBackgroundDrawable,
        // and the annotation hides its deprecation warning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static void setViewBackgroundResource(View view, int resId) {
        view.setBackgroundResource(resId);
    }

    /**
     * Shared by the worker thread and the UI thread of each load. Set it before calling load,
     * because the worker reads it each time it reports.
     */
    private LoadListener listener;

    /**
     * Outcome of one load: onProgress when the download starts, onError when the connection or
     * the transfer fails, onFatalError when the server answers other than 200, onSuccess (on the
     * UI thread, after the image was set) with whether the saved file decodes to an image.
     */
    public interface LoadListener {
        void onProgress();

        void onSuccess(ImageView imageView, ImageView progressView, boolean success);

        void onError(ImageView imageView, ImageView progressView, TextView textView);

        void onFatalError(ImageView imageView, ImageView progressView, TextView textView);
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    /**
     * Downloads url (the sized address of originalUrl) into savePath on a worker thread, then
     * shows it in imageView.
     */
    public void load(final Activity activity, final String savePath, final String originalUrl,
                     final String url, final ImageView imageView, final ImageView progressView,
                     final TextView textView, final boolean autoDownload) {
        // Network and disk work run on a new thread for each call; only the decode and the view
        // update go back to the UI thread. onProgress, onError and onFatalError are called on this
        // worker thread, so a listener must switch threads before touching the views it receives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgress();
                }
                File file = new File(savePath);
                HttpURLConnection conn = null;
                try {
                    conn = NetworkUtil.openHttpConnection(url);
                    if (conn == null) {
                        // Turning a missing connection into an IOException sends it down the same
                        // delete-and-onError path as a failed transfer.
                        throw new IOException("no connection for " + url);
                    }
                    // A non-200 answer returns before the file is opened, so nothing is written;
                    // the finally block still disconnects.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        Logger.e("ImageLoader", "load " + url + " answered " + conn.getResponseCode());
                        if (listener != null) {
                            listener.onFatalError(imageView, progressView, textView);
                        }
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    try {
                        // FileOutputStream truncates any existing file at savePath, so a repeated
                        // load replaces the earlier copy.
                        OutputStream out = new FileOutputStream(file);
                        try {
                            byte[] buffer = new byte[8192];
                            int n;
                            // Copies in 8 KB chunks until read signals the end of the stream.
                            while ((n = in.read(buffer)) > 0) {
                                out.write(buffer, 0, n);
                            }
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    Logger.eWithThrowable("ImageLoader", "load " + url, e);
                    // Removes a partly written file so that a later decode cannot read a truncated
                    // image.
                    file.delete();
                    if (listener != null) {
                        listener.onError(imageView, progressView, textView);
                    }
                    return;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Reached only after the copy completed. The bitmap is decoded from savePath on
                // the UI thread, and success reports whether that decode returned a bitmap.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = BitmapFileUtils.loadBitmap(new File(savePath));
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                        if (listener != null) {
                            listener.onSuccess(imageView, progressView, bitmap != null);
                        }
                    }
                });
            }
        }).start();
    }
}
