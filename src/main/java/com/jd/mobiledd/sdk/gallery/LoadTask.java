/*
 * Worker job queued by ImageLoader.display: it takes a network image from BitmapCache or decodes
 * the local path, stores the result under key, and posts a CallbackTask when a callback was given.
 */
package com.jd.mobiledd.sdk.gallery;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.jd.mobiledd.sdk.cache.BitmapCache;

final class LoadTask implements Runnable {
    final ImageLoader loader;
    /**
     * True when display got a URL; the URL is then looked up in BitmapCache before the path is
     * decoded.
     */
    final boolean useCache;
    final ImageLoader.LoadCallback callback;
    final String url;
    final String path;
    final String key;
    final ImageView imageView;
    Bitmap bitmap;

    LoadTask(ImageLoader loader, boolean useCache, String url, String path,
             String key, ImageLoader.LoadCallback callback, ImageView imageView) {
        this.loader = loader;
        this.useCache = useCache;
        this.url = url;
        this.path = path;
        this.key = key;
        this.callback = callback;
        this.imageView = imageView;
    }

    @Override
    public final void run() {
        try {
            if (this.useCache) {
                BitmapCache cache = BitmapCache.getInstance();
                bitmap = cache.getBitmap(this.url);
                if (bitmap == null) {
                    this.bitmap = loader.decodeFile(this.path);
                }
            } else {
                this.bitmap = loader.decodeFile(this.path);
            }
        } catch (Exception e) {
        }
        // Any failure leaves bitmap null, which cacheBitmap ignores and the callback receives as
        // is.
        this.loader.cacheBitmap(this.key, this.bitmap);
        if (this.callback != null) {
            this.loader.handler.post(new CallbackTask(this));
        }
    }
}
