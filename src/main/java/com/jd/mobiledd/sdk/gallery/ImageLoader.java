/*
 * Shows gallery bitmaps in ImageViews. display serves a soft-cached bitmap at once; otherwise it
 * blanks the view and queues a LoadTask on a one-thread executor. The task fetches or decodes the
 * image, stores it through cacheBitmap and posts its callback back through handler. decodeFile
 * downsamples so both sides fit imageSize. pause and resume gate display without cancelling queued
 * tasks.
 */
package com.jd.mobiledd.sdk.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.utils.ScreenUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader {

    private ExecutorService executor;
    /**
     * Keyed by URL or path; written by LoadTask on the executor thread and read by display.
     */
    private HashMap<String, SoftReference<Bitmap>> bitmapCache;
    private int screenWidth;
    private boolean enabled;
    public final String tag;
    /**
     * Bound to the constructing thread's Looper, so callbacks run on that thread, and the loader
     * must be built on a thread that has a Looper.
     */
    public Handler handler = new Handler();

    public interface LoadCallback {
        public void onImageLoaded(ImageView iv, Bitmap load, Object... args);
    }

    private int imageSize;

    public ImageLoader(Context context) {
        this.tag = getClass().getSimpleName();
        this.enabled = true;
        this.executor = Executors.newFixedThreadPool(1);
        this.bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
        this.screenWidth = ScreenUtils.getScreenWidth();
        // Four images across with five gaps of the gridview_image dimension: a 1080 px screen and
        // a 4 px gap give (1080 - 20) / 4 = 265 px.
        imageSize = (screenWidth -
                context.getResources().getDimensionPixelSize(R.dimen.gridview_image) * 5) / 4;
    }

    public final void cacheBitmap(String url, Bitmap load) {
        if (!TextUtils.isEmpty(url) && load != null) {
            this.bitmapCache.put(url, new SoftReference<Bitmap>(load));
        }
    }

    public final void enlargeThreadPool() {
        // Tasks already queued still run on the old pool after shutdown; new ones go to the
        // two-thread pool.
        this.executor.shutdown();
        this.executor = Executors.newFixedThreadPool(2);
    }

    public final void pause() {
        this.enabled = false;
    }
    public final void resume() {
        this.enabled = true;
    }

    public final void display(ImageView iv, String url, String path, LoadCallback callback) {
        if (!this.enabled) {
            iv.setImageBitmap(null);
        } else if (!TextUtils.isEmpty(url) || !TextUtils.isEmpty(path)) {
            String key;
            boolean isNet;
            if (!TextUtils.isEmpty(url)) {
                isNet = true;
                key = url;
            } else {
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                isNet = false;
                key = path;
            }
            // A hit calls the callback on the caller's thread before setting the image, while a
            // miss gets its callback later from the handler.
            if (this.bitmapCache.containsKey(key)) {
                SoftReference<Bitmap> ref = this.bitmapCache.get(key);
                if (ref != null) {
                    Bitmap cache = ref.get();
                    if (cache != null) {
                        if (callback != null) {
                            callback.onImageLoaded(iv, cache, path);
                        }
                        iv.setImageBitmap(cache);
                        Log.d(this.tag, "hit cache");
                        return;
                    }
                }
            }
            // The view shows no stale image while the task runs.
            iv.setImageBitmap(null);
            this.executor.execute(new LoadTask(
                    this, isNet, url, path, key, callback, iv));
        }
    }

    public final Bitmap decodeFile(String path) throws IOException {
        Bitmap bm = null;
        BufferedInputStream is = new BufferedInputStream(new FileInputStream(new File(path)));
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, o);
        is.close();
        o.inJustDecodeBounds = false;
        // RGB_565 uses two bytes per pixel instead of four, halving the memory of each decoded
        // bitmap.
        o.inPreferredConfig = Bitmap.Config.RGB_565;
        o.inPurgeable = true;
        o.inInputShareable = true;
        // Smallest power-of-two step that fits both sides: 4000 x 3000 with imageSize 265 needs
        // scale 4 (250 x 187), so inSampleSize is 16.
        int scale = 0;
        while (true) {
            if (o.outWidth >> scale <= imageSize
                    && o.outHeight >> scale <= imageSize) {
                break;
            }
            scale++;
        }
        try {
            is = new BufferedInputStream(new FileInputStream(new File(path)));
            o.inSampleSize = (int) Math.pow(2, scale);
            bm = BitmapFactory.decodeStream(is, null, o);
        } catch (OutOfMemoryError e) {
            System.gc();
            e.printStackTrace();
        }
        is.close();
        return bm;
    }
}
