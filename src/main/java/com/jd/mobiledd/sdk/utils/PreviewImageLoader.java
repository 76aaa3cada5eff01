/*
 * Shows a preview image in an ImageView by trying local files first and downloading only when no
 * file decodes. loadBitmap reads each file through the shared MemoryCache and falls back to
 * BitmapFileUtils on a miss. When no file decodes and the network is up, the view gets a download
 * icon or a cached thumbnail, startSpinner animates the spinner, and an ImageLoader runs with a
 * listener that finishes the UI work. Offline, the broken-image drawable is shown instead.
 * resetImageView is the common way to stop the spinner, and the listener classes and their
 * Runnables call it too.
 */
package com.jd.mobiledd.sdk.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.http.protocol.TBitmapUploader;

import java.io.File;

public final class PreviewImageLoader {
    /**
     * Tries imageUrl as a local path, then imageSavePath, then a download of thumbUrl. If imageUrl
     * is empty the first step is skipped, and if both paths are empty nothing changes.
     */
    public static void loadImage(final Activity activity, ImageView thumbImageView,
                                 ImageView spinner, String thumbUrl, String imageUrl,
                                 String imageSavePath, boolean closeStatus, TextView textView) {
        if (!TextUtils.isEmpty(imageUrl)) {
            // The string is opened as a file path here and is not fetched over the network.
            Bitmap bitmap = loadBitmap(new File(imageUrl));
            if (bitmap == null) {
                // imageSavePath must be non-null on this path, because new File(null) throws
                // NullPointerException.
                bitmap = loadBitmap(new File(imageSavePath));
                if (bitmap == null) {
                    if (NetworkUtil.isNetworkAvailable(activity)) {
                        thumbImageView
                                .setImageResource(R.drawable.jd_dongdong_sdk_default_downloadimage_icon);
                        spinner.setVisibility(View.VISIBLE);
                        startSpinner(spinner, activity);
                        // Each call makes a new loader. The listener, not this method, stops the
                        // spinner when loading ends.
                        ImageLoader loader = new ImageLoader();
                        loader.setListener(new ProgressImageCallback(activity,
                                textView));

                        // imageSavePath, thumbUrl and the splitUrl result derived from thumbUrl
                        // are passed to ImageLoader. textView is passed as null here, while the
                        // listener keeps its own textView.
                        loader.load(activity, imageSavePath,
                                thumbUrl,
                                TBitmapUploader.splitUrl(thumbUrl, 0, 0, null, activity),
                                thumbImageView, spinner, null, closeStatus);
                    } else {
                        // With no network, stop the spinner and show the broken-image drawable
                        // instead of trying a download.
                        resetImageView(spinner, activity);
                        thumbImageView
                                .setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
                    }
                } else {
                    // If closeStatus is true, the spinner and textView are left as they are; if
                    // false, the spinner is stopped and textView is shown. Both branches stretch
                    // the view to FILL_PARENT before setting the bitmap.
                    if (closeStatus) {
                        thumbImageView.setLayoutParams(new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.FILL_PARENT,
                                RelativeLayout.LayoutParams.FILL_PARENT));
                        thumbImageView.setImageBitmap(bitmap);
                    } else {
                        resetImageView(spinner, activity);
                        textView.setVisibility(View.VISIBLE);
                        thumbImageView.setLayoutParams(new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.FILL_PARENT,
                                RelativeLayout.LayoutParams.FILL_PARENT));
                        thumbImageView.setImageBitmap(bitmap);
                    }
                }
            } else {
                // A decoded imageUrl file is shown whatever closeStatus is, and textView is left
                // untouched.
                resetImageView(spinner, activity);
                thumbImageView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
                thumbImageView.setImageBitmap(bitmap);
            }
        } else if (!TextUtils.isEmpty(imageSavePath)) {
            Bitmap bitmap = loadBitmap(new File(imageSavePath));
            if (bitmap == null) {
                if (NetworkUtil.isNetworkAvailable(activity)) {
                    thumbImageView
                            .setImageResource(R.drawable.jd_dongdong_sdk_default_downloadimage_icon);
                    spinner.setVisibility(View.VISIBLE);
                    startSpinner(spinner, activity);
                    ImageLoader loader = new ImageLoader();
                    // ThumbImageCallback differs from ProgressImageCallback only in not hiding the
                    // spinner directly on success.
                    loader.setListener(new ThumbImageCallback(activity, textView));

                    loader.load(activity, imageSavePath,
                            thumbUrl,
                            TBitmapUploader.splitUrl(thumbUrl, 0, 0, null, activity),
                            thumbImageView, spinner, null, closeStatus);
                } else {
                    resetImageView(spinner, activity);
                    thumbImageView
                            .setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
                }
            } else {
                if (closeStatus) {
                    thumbImageView.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
                    thumbImageView.setImageBitmap(bitmap);
                } else {
                    resetImageView(spinner, activity);
                    textView.setVisibility(View.VISIBLE);
                    thumbImageView.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
                    thumbImageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Uses imageSavePath when it is set and localImagePath otherwise. If that file does not decode
     * and the network is up, it shows the thumbnail from thumbSavePath (or the download icon)
     * while imageUrl downloads, and ImageLoadListener handles the result. Unlike loadImage, a file
     * that decodes always hides textView.
     */
    public static void loadImageWithCache(final Activity activity,
                                          ImageView thumbImageView, ImageView spinner, String imageUrl,
                                          String imageSavePath, String localImagePath, String thumbSavePath,
                                          boolean closeStatus, TextView textView) {
        if (!TextUtils.isEmpty(imageSavePath)) {
            Bitmap bitmap = loadBitmap(new File(imageSavePath));
            if (bitmap == null) {
                if (NetworkUtil.isNetworkAvailable(activity)) {
                    // loadBitmap returns null when the thumbnail file is missing or does not
                    // decode, so setImageBitmap(null) leaves the view empty rather than showing
                    // the icon.
                    if (!TextUtils.isEmpty(thumbSavePath)) {
                        final Bitmap bm = loadBitmap(new File(thumbSavePath));
                        thumbImageView.setImageBitmap(bm);
                    } else {
                        thumbImageView
                                .setImageResource(R.drawable.jd_dongdong_sdk_default_downloadimage_icon);
                    }
                    spinner.setVisibility(View.VISIBLE);
                    startSpinner(spinner, activity);
                    ImageLoader loader = new ImageLoader();
                    loader.setListener(new ImageLoadListener(activity, textView));
                    // imageUrl fills both URL parameters, and textView is passed through, unlike
                    // in loadImage.
                    loader.load(activity, imageSavePath, imageUrl,
                            imageUrl, thumbImageView, spinner,
                            textView, closeStatus);
                } else {
                    resetImageView(spinner, activity);
                    thumbImageView
                            .setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
                }
            } else {
                resetImageView(spinner, activity);
                textView.setVisibility(View.GONE);
                thumbImageView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
                thumbImageView.setImageBitmap(bitmap);
            }
        } else {
            // Fallback when imageSavePath is empty; localImagePath must be non-null here for new
            // File.
            Bitmap bitmap = loadBitmap(new File(localImagePath));
            if (bitmap == null) {
                if (NetworkUtil.isNetworkAvailable(activity)) {
                    if (!TextUtils.isEmpty(thumbSavePath)) {
                        final Bitmap bm = loadBitmap(new File(thumbSavePath));
                        thumbImageView.setImageBitmap(bm);
                    } else {
                        thumbImageView
                                .setImageResource(R.drawable.jd_dongdong_sdk_default_downloadimage_icon);
                    }
                    spinner.setVisibility(View.VISIBLE);
                    startSpinner(spinner, activity);
                    ImageLoader loader = new ImageLoader();
                    loader.setListener(new ImageLoadListener(activity, textView));

                    // With no imageUrl no download starts, so the placeholder and spinner set just
                    // above stay as they are.
                    if (!TextUtils.isEmpty(imageUrl)) {
                        loader.load(activity, localImagePath, imageUrl,
                                imageUrl, thumbImageView, spinner,
                                textView, closeStatus);
                    }
                } else {
                    resetImageView(spinner, activity);
                    thumbImageView
                            .setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
                }
            } else {
                // Handles a decoded file the same way as the imageSavePath branch: hide textView,
                // stop the spinner and fill the parent.
                textView.setVisibility(View.GONE);
                resetImageView(spinner, activity);
                thumbImageView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
                thumbImageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Returns null when the file does not exist or BitmapFileUtils returns nothing. The cache key
     * is the absolute path: loading /sdcard/a.jpg twice decodes it once, and the second call is
     * served from MemoryCache.
     */
    private static Bitmap loadBitmap(File file) {
        Bitmap bitmap = null;
        if (file.exists()) {
            bitmap = MemoryCache.getBitmap(file.getAbsolutePath());
            if (bitmap == null) {
                bitmap = BitmapFileUtils.loadBitmapAndStore(file);
                // Failed decodes are not cached, so each later call for that file reads the disk
                // again.
                if (bitmap != null) {
                    MemoryCache.putBitmap(file.getAbsolutePath(), bitmap);
                }
            }
        }
        return bitmap;
    }

    /**
     * Loads the looping animation resource and forces a linear interpolator so it moves at a
     * steady rate. Each cycle is set to 1000 ms, which overrides the resource's own timing.
     */
    private static void startSpinner(ImageView spinner, Activity activity) {
        Animation anim = AnimationUtils.loadAnimation(activity,
                R.anim.jd_dongdong_sdk_infinite_anim);
        LinearInterpolator lir = new LinearInterpolator();
        anim.setInterpolator(lir);
        anim.setDuration(1000);
        spinner.startAnimation(anim);
    }

    /**
     * Posts a HideImageTask for the given view. runOnUiThread runs it at once on the UI thread and
     * queues it from any other thread, so callers on a worker thread see the change later.
     */
    public static void resetImageView(ImageView spinner, Activity activity) {
        activity.runOnUiThread(new HideImageTask(spinner));
    }
}
