/*
 * Loads bitmaps for local image files, preferring what BitmapCache holds under a derived cache
 * path and otherwise producing one from the file. Each public loader asks StorageUtils for the
 * cache path and tries decodeFileFromCache on it. On a miss, loadBitmap decodes the file
 * downsampled, loadBitmapAndStore writes the in-memory bitmap back over the file, and
 * loadCachedBitmap repeats the lookup under the original path. decodeFileFromCache and
 * decodeAndCache pass their results through rotateByExif, which reads the file's EXIF orientation
 * and may recycle the bitmap it is given.
 */
package com.jd.mobiledd.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.jd.mobiledd.sdk.cache.BitmapCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * bitmap的读取 可以从内存缓存中读取 也是可以从外部存储中读取
 *
 */
public final class BitmapFileUtils {

    private static final String TAG = BitmapFileUtils.class.getSimpleName();

    /**
     * 从本地缓存读取
     */
    private static Bitmap decodeFileFromCache(File file) {
        // Only an existing file is looked up, so a stale cache path yields null and callers fall
        // through to their next source.
        if (!file.exists()) {
            return null;
        }

        // The bitmap is taken from BitmapCache under the absolute path; this method itself reads
        // the file only for its EXIF orientation.
        Bitmap bitmap = BitmapCache.getInstance().getBitmap(file.getAbsolutePath());
        if (bitmap != null && !bitmap.isRecycled()) {
            // A copy is needed because rotateByExif recycles the bitmap it rotates, which would
            // otherwise recycle the shared cached instance; without a config the copy uses
            // ARGB_8888.
            bitmap = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
        }
        // 根据exif信息矫正图片
        bitmap = rotateByExif(bitmap, file.getPath());
        return bitmap;
    }

    /**
     * 按比例压缩加载，并写入本地缓存
     */
    private static Bitmap decodeAndCache(File bitmapFile) {
        Bitmap bitmap = null;

        if (bitmapFile != null && bitmapFile.exists()) {
            try {
                // 原始高清图片的数据流
                InputStream originalInputStream = new FileInputStream(bitmapFile);
                // markable inputstream
                BufferedInputStream markableInputStream = new BufferedInputStream(originalInputStream);
                // The mark spans the whole file so reset() can rewind after the bounds-only pass;
                // a smaller mark could be invalidated by that read and make reset() throw.
                markableInputStream.mark(originalInputStream.available());
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(markableInputStream, null, options);
                Logger.d(TAG, "图片的实际大小 width=" + options.outWidth + " height=" + options.outHeight);
                // 压缩
                int heightRatio = 1;
                int widthRatio = 1;
                // Ratios to 500 are rounded up. For example, 3000x2000 gives widthRatio 6 and
                // heightRatio 4.
                heightRatio = (int) Math.ceil(options.outHeight / 500.0);
                widthRatio = (int) Math.ceil(options.outWidth / 500.0);
                Logger.d(TAG, "widthRatio=" + widthRatio + "  heightRatio=" + heightRatio);
                // Sampling applies only when both sides exceed 500: for 800x400, widthRatio is 2
                // but heightRatio is 1, so decoding is full size. Otherwise the larger ratio is
                // used, which BitmapFactory may round down to a power of two.
                if (heightRatio > 1 && widthRatio > 1) {
                    if (heightRatio > widthRatio) {
                        options.inSampleSize = heightRatio;
                    } else {
                        options.inSampleSize = widthRatio;
                    }
                }
                options.inJustDecodeBounds = false;
                markableInputStream.reset();
                Bitmap compressImage = BitmapFactory.decodeStream(markableInputStream, null, options);
                markableInputStream.close();
                // 根据exif信息矫正图片
                bitmap = rotateByExif(compressImage, bitmapFile.getPath());
                // 压缩后的图片写入缓存中
                File cacheFile = StorageUtils.getCacheFileFor(bitmapFile);
                // The cache file holds the downsampled, rotated image and is written only when
                // both the decode and the cache path succeeded.
                if (cacheFile != null && bitmap != null) {
                    try {
                        BufferedOutputStream imageOutput = new BufferedOutputStream(new FileOutputStream(cacheFile));
                        try {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 90, imageOutput);
                            imageOutput.flush();
                        } finally {
                            imageOutput.close();
                        }
                    } catch (IOException e) {
                        Logger.eWithThrowable(TAG, "保存图片出错", e);
                        // Removing a partly written file keeps a later loadBitmap from treating it
                        // as an existing cache entry.
                        if (cacheFile.exists()) {
                            cacheFile.delete();
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                // Errors are only printed; the method returns whatever bitmap was produced, null
                // if decoding did not finish.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * 从内存中读取图片，并写回该文件
     */
    private static Bitmap saveCachedBitmap(File bitmapFile) {
        Bitmap bitmap = null;
        if (bitmapFile != null && bitmapFile.exists()) {
            // The bitmap from BitmapCache is written over the file itself as PNG at full size,
            // neither downsampled nor rotated.
            bitmap = BitmapCache.getInstance().getBitmap(bitmapFile.getAbsolutePath());
            if (bitmapFile != null && bitmap != null) {
                try {
                    BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(bitmapFile));
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                        os.flush();
                    } finally {
                        os.close();
                    }
                } catch (IOException e) {
                    Logger.eWithThrowable(TAG, "保存图片出错", e);
                    // After a write error the file is deleted, yet the in-memory bitmap is still
                    // returned.
                    if (bitmapFile.exists()) {
                        bitmapFile.delete();
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * 加载本地图片(压缩后)
     */
    public static Bitmap loadBitmap(File imagefile) {
        // A missing cache path or a null lookup both lead to decodeAndCache, which writes a cache
        // file for the next call.
        File cacheFile = StorageUtils.getCacheFileFor(imagefile);
        Bitmap bitmap = null;
        if (cacheFile != null && cacheFile.exists()) {
            // 从本地缓存加载
            bitmap = decodeFileFromCache(cacheFile);
        }
        if (bitmap == null) {
            bitmap = decodeAndCache(imagefile);
        }
        return bitmap;
    }

    /**
     * 加载本地图片（原大小）
     */
    public static Bitmap loadBitmapAndStore(File imagefile) {
        // Same lookup order as loadBitmap, but the fallback keeps the cached bitmap at its
        // original size.
        File cacheFile = StorageUtils.getCacheFileFor(imagefile);
        Bitmap bitmap = null;
        if (cacheFile != null && cacheFile.exists()) {
            // 从本地缓存加载
            bitmap = decodeFileFromCache(cacheFile);
        }
        if (bitmap == null) {
            bitmap = saveCachedBitmap(imagefile);
        }
        return bitmap;
    }

    /**
     * 从内存或者本地缓存中读图片
     */
    public static Bitmap loadCachedBitmap(File bitmapFile) {
        // Both attempts use decodeFileFromCache, first under the cache path, then the original
        // path, so null means BitmapCache has neither.
        File cacheFile = StorageUtils.getCacheFileFor(bitmapFile);
        Bitmap bitmap = null;
        if (cacheFile != null && cacheFile.exists()) {
            bitmap = BitmapFileUtils.decodeFileFromCache(cacheFile);
        }
        if (bitmap == null) {
            bitmap = BitmapFileUtils.decodeFileFromCache(bitmapFile);
        }
        return bitmap;
    }

    /**
     * 读取照片Exif信息 (照相exif信息)
     *
     * @return exifOrientation值(0表示未定义)
     */
	private static int readExifOrientation(String filePath) {
        // 0 is returned both for an absent tag and an unreadable file, so both mean no rotation.
        int exifOrientation = 0;// 0表示未定义
        try {
            ExifInterface exif = new ExifInterface(filePath);
            exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return exifOrientation;
    }

    /**
     * 通过exif信息将bitmap中的图片旋转回正常角度
     */
    public static Bitmap rotateByExif(final Bitmap bitmap, final String filePath) {
        if (bitmap == null) return null;
        // 根据 exif信息矫正 角度
        int rotate = 0;
        int orientation = readExifOrientation(filePath);
        // Only the three pure rotations are handled; any other value, mirrored ones included,
        // leaves the bitmap unchanged.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
        }
        if (rotate > 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotate);
            if (!bitmap.isRecycled()) {
                Bitmap rotateedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // The source is recycled once rotated, so callers must use only the returned
                // bitmap and must not pass an instance others still hold.
                bitmap.recycle();
                return rotateedBitmap;
            }
        }
        return bitmap;
    }

}
