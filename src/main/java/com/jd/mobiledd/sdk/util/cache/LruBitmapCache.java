package com.jd.mobiledd.sdk.util.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Bitmaps by file path, limited by their total size in bytes; the least recently used go first.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> {

    public LruBitmapCache(int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getRowBytes() * value.getHeight();
    }

    public void clear() {
        evictAll();
    }
}
