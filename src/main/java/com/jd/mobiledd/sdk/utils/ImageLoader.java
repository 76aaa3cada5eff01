package com.jd.mobiledd.sdk.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jd.mobiledd.sdk.ui.activity.BaseActivity;

public final class ImageLoader {

    /**
     * Computed once when the class is first loaded, so both values keep the screen size of that
     * moment.
     */
    public static final int SCREEN_QUARTER_WIDTH = ScreenUtils.getScreenWidth() / 4;

    public static final int SCREEN_EIGHTH_HEIGHT = ScreenUtils.getScreenHeight() / 8;

    /**
     * The same drawable serves as placeholder and error image. DiskCacheStrategy.ALL keeps both
     * the source and the resized result on disk.
     */
    public static void loadWithPlaceholder(final Context context, final String imageUrl, final ImageView imageView, int placeholderId) {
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

    /**
     * Local resources bypass both the disk and memory caches, so each call decodes the resource
     * again.
     */
    public static void loadResourceWithPlaceholder(final Context context, final int resourceId, final ImageView imageView, int placeholderId) {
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

    /**
     * Using the resource as its own placeholder shows it at once while Glide loads it.
     */
    public static void loadResource(Context context, int resId, final ImageView imageView) {
        if (!isActivityDestroyed(context)) {
            Glide.with(context)
                    .load(resId)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(false)
                    .placeholder(resId)
                    .into(imageView);
        }
    }

    /**
     * bitmapTransform replaces Glide's default fit and crop transformations with the blur.
     */
    public static void loadBlurResource(Context context, int resId, final ImageView imageView) {
        if (!isActivityDestroyed(context)) {
            Glide.with(context)
                    .load(resId)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(false)
                    .bitmapTransform(new jp.wasabeef.glide.transformations.b(context))
                    .placeholder(resId)
                    .into(imageView);
        }
    }

    public static void loadBlurImage(Context context, String imageUrl, final ImageView imageView,
                                     int placeholderId) {
        if (!isActivityDestroyed(context)) {
            Glide.with(context)
                    .load(imageUrl)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(false)
                    .bitmapTransform(new jp.wasabeef.glide.transformations.b(context))
                    .placeholder(placeholderId)
                    .into(imageView);
        }
    }

    public static void loadImageWithListener(ImageView imageView, String imageUrl,
                                             RequestListener<String, GlideDrawable> requestListener) {
        // Any exception, including a null imageView, is swallowed. In that case the listener is
        // never called.
        try {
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

    public static void loadIntoTarget(Context context, String imageUrl, SimpleTarget<GlideDrawable> sizeReadyTarget) {
        if (!isActivityDestroyed(context)) {
            // Without override, the target receives the image at the size it reports to Glide.
            DrawableTypeRequest<String> request = Glide.with(context).load(imageUrl);
            request.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false);
            request.into(sizeReadyTarget);
        }
    }

    public static void loadIntoTargetSized(Context context, String imageUrl, SimpleTarget<GlideDrawable> sizeReadyTarget, int width, int height) {
        if (!isActivityDestroyed(context)) {
            DrawableTypeRequest<String> request = Glide.with(context).load(imageUrl);
            request.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false);
            // override fixes the decoded size to width x height, whatever size the target reports.
            request.override(width, height).into(sizeReadyTarget);
        }
    }

    /**
     * Only BaseActivity contexts are checked. Any other context, or null, counts as alive.
     */
    private static boolean isActivityDestroyed(Context context) {
        boolean isDestroyed = false;
        if ((context != null) && (context instanceof BaseActivity)) {
            isDestroyed = ((BaseActivity) context).checkDestroyed();
        }
        return isDestroyed;
    }

    @SuppressWarnings("deprecation")
    public static void setViewBackground(View view, Drawable drawable) {
        // setBackground exists from API 16 (JELLY_BEAN); older versions need the deprecated call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static void setViewBackgroundResource(View view, int resId) {
        view.setBackgroundResource(resId);
    }
}
