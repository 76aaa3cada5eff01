/*
 * Loads bitmaps for file paths through one shared soft-reference cache and writes bitmaps back to
 * disk. Files and streams are decoded with a sample size that keeps the decoded pixel count near a
 * budget. Callers read through getBitmap or getBitmapByPath, which try the cache first; on a miss
 * they decode the file and store the result under its path. The download tasks fill the same cache
 * through saveBitmap and putToCache. calculateSampleSize turns the bounds from a bounds-only
 * decode into the inSampleSize used by the second, real decode.
 */
package com.jd.mobiledd.sdk.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapCache {
    public static final String TAG = BitmapCache.class.getSimpleName();

    /**
     * Created lazily by the synchronized getInstance, so every caller shares one cache map.
     */
    private static BitmapCache instance = null;
    /**
     * Keyed by file path; values are held softly and may vanish under memory pressure, so every
     * read has to handle a null.
     */
    SoftRefMap cache = new SoftRefMap();

    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }

        return instance;
    }

    private Object getFromCache(Object key) {
        return cache.get(key);
    }

    /**
     * Returns the value previously stored under the key, if its reference still holds it.
     */
    public final Object putToCache(Object key, Object value) {
        return cache.put(key, value);
    }

    /**
     * A null path counts as missing rather than throwing.
     */
    private static boolean fileExists(String file) {
        boolean flag = false;
        if (file != null) {
            File f = new File(file);
            flag = f.exists();
            f = null;
        }
        return flag;
    }

    public static void saveBitmap(String filePath, Bitmap bitmap) throws IOException {

        if (bitmap == null) {
            return;
        }

        // Any existing file is deleted first; if the delete fails, the file still exists and the
        // method returns without writing anything.
        File file = new File(filePath);

        if (file.exists()) {
            file.delete();
        }

        if (!file.exists()) {
            file.createNewFile();
        } else {
            return;
        }

        FileOutputStream out = null;

        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e1) {
            throw e1;
        }

        // The format follows a case-sensitive suffix check, so "a.png" is written as PNG while
        // "a.PNG" or "a.jpg" is written as JPEG.
        if (filePath.endsWith("png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
        } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Flush and close failures are swallowed, so a caller sees an IOException only from
        // creating or opening the file.
        try {
            out.flush();
        } catch (IOException e) {
        }
        try {
            out.close();
        } catch (IOException e) {
        }
    }

    public final Bitmap getBitmap(String path) {
        try {
            if (!TextUtils.isEmpty(path)) {
                Object obj = getFromCache(path);
                // A recycled cached bitmap is not returned; the file is decoded again and the new
                // bitmap replaces it in the cache.
                if (obj != null && obj instanceof Bitmap) {
                    Bitmap bitmap = (Bitmap) obj;
                    if (!bitmap.isRecycled()) {
                        return bitmap;
                    }
                }
                if (fileExists(path)) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, opts);
                    // Example: a 2000 by 1500 file against the 250000-pixel budget gives
                    // ceil(sqrt(3000000 / 250000)) = ceil(3.46) = 4, so inSampleSize is 4.
                    opts.inSampleSize = calculateSampleSize(opts, 500 * 500);
                    opts.inJustDecodeBounds = false;

                    Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
                    putToCache(path, bitmap);
                    return bitmap;
                }
            }
        } catch (Exception ex) {

        }
        // Reached for an empty path, a missing file or any exception while decoding, and each of
        // these yields null.
        Logger.d(TAG, "not in sdcard and not in cache");
        return null;
    }

    /**
     * Same flow as getBitmap but with a 66 by 66 pixel budget and no recycled check, so a cached
     * bitmap is returned even if it was recycled.
     */
    public final Bitmap getBitmapByPath(String path) {
        Logger.d(TAG, "get bitmap by path ->" + path);
        try {
            if (!TextUtils.isEmpty(path)) {
                // Shares its keys with getBitmap, so whichever method decoded a path first decides
                // the size that both return later.
                Object obj = getFromCache(path);
                if (obj != null && obj instanceof Bitmap) {
                    return (Bitmap) obj;
                }
                if (fileExists(path)) {
                    // Example: a 2000 by 1500 file gives ceil(sqrt(3000000 / 4356)) = 27, which is
                    // above 8 and rounds up to a multiple of 8, so inSampleSize is 32.
                    final int scaleSide = 66 * 66;
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, opts);
                    opts.inSampleSize = calculateSampleSize(opts, scaleSide);
                    opts.inJustDecodeBounds = false;

                    Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
                    putToCache(path, bitmap);
                    return bitmap;
                }
            }
        } catch (Exception ex) {

        }

        return null;
    }

    // Rounds the needed scale up to a power of two up to 8, otherwise to a multiple of 8.
    private static int calculateSampleSize(
            BitmapFactory.Options options, int maxImageSize) {
                // lowerBound is the linear shrink factor that brings w * h down to maxImageSize; a
                // maxImageSize of -1 means no budget and gives a ratio of 1.
                int compressRatio = 1;

                final double w = options.outWidth;
                final double h = options.outHeight;

                int lowerBound;
                if (maxImageSize == -1) {
                    lowerBound = 1;
                } else {
                    lowerBound = (int) Math.ceil(Math.sqrt(w * h / maxImageSize));
                }

                if (128 >= lowerBound && maxImageSize == -1) {
                    lowerBound = 1;
                }

                if (lowerBound <= 8) {
                    while (compressRatio < lowerBound) {
                        compressRatio <<= 1;
                    }
                } else {
                    // Example: a lowerBound of 9 gives (9 + 7) / 8 * 8 = 16, and a lowerBound of
                    // 17 gives 24.
                    compressRatio = (lowerBound + 7) / 8 * 8;
                }

                return compressRatio;
            }

    /**
     * Reads the whole stream into memory so it can be decoded twice: once for bounds, then sampled
     * to the 500 by 500 pixel budget. The stream is not closed here.
     */
    public static Bitmap decodeStream(InputStream is) {
        if (is != null) {
            Bitmap bitmap = null;

            int maxSize = 500 * 500;
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                // the stream can be read only once
                final byte[] data = readAllBytes(is);
                BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                opts.inSampleSize = calculateSampleSize(opts, maxSize);
                opts.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                // If decoding yields null, this toString throws; the catch logs the exception and
                // the method returns null.
                Logger.i("解码的bitmap : ", bitmap.toString());
                return bitmap;
            } catch (Exception e) {
                Logger.i("解码的bitmap : ", e.toString());
            }
        }
        return null;
    }

    /**
     * Reads in 1024-byte chunks until read returns -1; an IOException from the stream propagates
     * to the caller.
     */
    private static byte[] readAllBytes(InputStream is) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n = 0;
        while (-1 != (n = is.read(buffer))) {
            output.write(buffer, 0, n);
        }
        output.close();
        return output.toByteArray();
    }
}
