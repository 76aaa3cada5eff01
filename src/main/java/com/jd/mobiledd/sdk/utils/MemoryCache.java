/*
 * Keeps process-wide LRU caches of strings and bitmaps behind static accessors that ignore null
 * keys and values. Both LruCaches use the default size of one per entry, so they hold at most 50
 * texts and 10 bitmaps, evicting the least recently used.
 */
package com.jd.mobiledd.sdk.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.util.Map;

/**
 * 缓存类 内存缓存用户头像,照片及文本<p>
 *     不要怕大量用户发送大量图片，这里系统会自动回收缓存
 */
public final class MemoryCache {

    private static final String TAG = MemoryCache.class.getSimpleName();

    private static LruCache<String, String> textCache = new LruCache<String, String> (50);
    private static LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap> (10);

    /**
     *  缓存文本
     */
    public static void putText(String key, String value) {
        // Nulls are ignored here because LruCache rejects them.
        if (key == null || value == null) return;
        textCache.put(key, value);
    }

    /**
     *  读取缓存 bitmap
     */
    public static Bitmap getBitmap(String key) {
        Bitmap bitmap = null;
        if (key == null) return bitmap;
        bitmap = bitmapCache.get(key);
        return bitmap;
    }

    /**
     *  缓存bitmap
     */
    public static void putBitmap(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) return;
        bitmapCache.put(key, bitmap);
    }

    /**
     *  读取缓存 由key读取文本value
     */
    public static String getText(String key) {
        String value = null;
        if (key == null) return value;
        value = textCache.get(key);
        return value;
    }

    /**
     *  清空缓存
     */
    public static void clearCache() {
        Logger.d(TAG, "clear() ---->");
        // Keys come from a snapshot so removal does not change the map being iterated; removed
        // bitmaps are recycled, making ones handed out earlier unusable, while LRU evictions are
        // not recycled.
        Map<String, String> textSnapshot = textCache.snapshot();
        String value = null;
        for (String key : textSnapshot.keySet()) {
            value = textCache.remove(key);
            Logger.d(TAG, key + "=" + value + "从缓存中移除");
        }
        Map<String, Bitmap> bitmapSnapshot = bitmapCache.snapshot();
        for (String key : bitmapSnapshot.keySet()) {
            Bitmap bitmap = bitmapCache.remove(key);
            if (bitmap != null) {
                bitmap.recycle();
            }
            Logger.d(TAG, key + "=" + bitmap + "从缓存中移除");
        }
    }

}
