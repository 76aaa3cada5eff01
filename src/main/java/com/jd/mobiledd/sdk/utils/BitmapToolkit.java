/*
 * Loads image files into Bitmaps, downsampled or at full size, turns them upright using their EXIF
 * orientation, and caches the result as a PNG in the file that StorageUtils.getCacheFileFor
 * returns for the source. The read paths scaleBitmap(File), scaleBitmapThumb and getBitmap first
 * try that cache file. They decode the original only when the cache file is missing or decodes to
 * null, and the first two then rewrite the cache. Downsampling goes through getBitmapFromStream,
 * which reads the stream twice using mark and reset. Rotation goes through resolveImageRotation,
 * which recycles the bitmap it replaces. viewImage hands an existing file to a viewer activity
 * that the user picks.
 */
package com.jd.mobiledd.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.Toast;

import android.util.Log;

import com.jd.sdk.util.MimeTypes;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapToolkit {
    private static final String TAG = BitmapToolkit.class.getSimpleName();

    public static final Bitmap scaleBitmap(final File bigImageFile, final File smartImageFile,
            int maxWidth, int maxHeight) {
        return null;
    }

    /**
     * Decodes the whole file at full resolution and then applies its EXIF rotation. The result is
     * null when the file does not exist or cannot be decoded, because resolveImageRotation passes
     * a null bitmap straight through.
     */
    public static Bitmap getBitmapFromFile(File file) {
        Bitmap bm;
        if (!file.exists()) {
            bm = null;
        } else {
            bm = BitmapFactory.decodeFile(file.getAbsolutePath());
            bm = resolveImageRotation(bm, file.getPath());
        }
        return bm;
    }

    /**
     * 缩放图片，如果大于 maxWidth 和 maxHeight 的时候，将进行缩放， 否则不进行缩放操作
     *
     * @param imageFile
     * @param maxWidth
     * @param maxHeight
     * @return
     */
    public static Bitmap scaleBitmap(final File imageFile, int maxWidth, int maxHeight) {
        // The result stays null when the file is missing or cannot be opened. Otherwise the
        // downsampled, rotated bitmap is also written as a PNG to the cache file, so later
        // scaleBitmap(File) calls can reuse it without decoding the original again.
        Bitmap result = null;
        if (imageFile != null && imageFile.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(imageFile);
                result = getBitmapFromStream(fis, maxWidth, maxHeight);
                result = resolveImageRotation(result, imageFile.getPath());
                // The bitmap is saved after rotation, so the cached copy is already upright.
                saveBitmap(StorageUtils.getCacheFileFor(imageFile), result);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * 缩放图片，如果大于 maxWidth 和 maxHeight 的时候，将进行缩放， 否则不进行缩放操作
     *
     * @return
     * @throws IOException
     */
    public static Bitmap getBitmapFromStream(InputStream stream, int maxWidth, int maxHeight)
            throws IOException {
        // A limit of zero or below is replaced by 50, so a call with 0x0 limits samples the image
        // toward 50x50.
        Bitmap bitmap = null;
        if (null == stream)
            return null;
        if (0 >= maxWidth) {
            maxWidth = 50;
        }
        if (0 >= maxHeight) {
            maxHeight = 50;
        }
        BufferedInputStream mis = new BufferedInputStream(stream);
        // Marking with an unbounded read limit lets the bounds pass read the header and lets the
        // second pass rewind to the first byte. The buffer may grow to hold everything read before
        // the reset.
        mis.mark(Integer.MAX_VALUE);
        stream = mis;
        BitmapFactory.Options mBitmapFactoryOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this decode only fills outWidth and outHeight and returns
        // no pixels.
        mBitmapFactoryOptions.inJustDecodeBounds = true;
        bitmap = BitmapFactory.decodeStream(stream, null, mBitmapFactoryOptions);
        int realWidth = mBitmapFactoryOptions.outWidth;
        int realHeight = mBitmapFactoryOptions.outHeight;
        Log.d(TAG, "图片的实际大小 width=" + realWidth + " height=" + realHeight);
        // 算出需要缩放的比例
        int heightRatio = (int) Math.ceil((double) mBitmapFactoryOptions.outHeight / maxHeight);
        int widthRatio = (int) Math.ceil((double) mBitmapFactoryOptions.outWidth / maxWidth);
        Log.d(TAG, "widthRatio=" + widthRatio + "  heightRatio=" + heightRatio);
        // Sampling applies only when both dimensions exceed their limits, and then it uses the
        // larger ratio. A 2000x1200 image with 500x500 limits gives widthRatio 4 and heightRatio
        // 3, so inSampleSize is 4. A 2000x400 image gives heightRatio 1, so it is decoded at full
        // size.
        if (heightRatio > 1 && widthRatio > 1) {
            if (heightRatio > widthRatio) {
                mBitmapFactoryOptions.inSampleSize = heightRatio;
            } else {
                mBitmapFactoryOptions.inSampleSize = widthRatio;
            }
        }
        mBitmapFactoryOptions.inJustDecodeBounds = false;
        // Rewinds to the mark so the full decode starts from the beginning of the data again.
        mis.reset();
        bitmap = BitmapFactory.decodeStream(mis, null, mBitmapFactoryOptions);
        // Closing the buffered wrapper also closes the stream the caller passed in.
        mis.close();
        return bitmap;
    }

    /**
     * Decodes at full size with no EXIF rotation, then writes the result as PNG to imageFile's
     * cache file.
     */
    public static Bitmap scaleBitmapThumbl(final File imageFile) {
        Bitmap result = null;
        if (imageFile != null && imageFile.exists()) {
            result = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            saveBitmapThumb(StorageUtils.getCacheFileFor(imageFile), result, 100);
        }
        return result;
    }

    /**
     * 缩放图片，如果大于 maxWidth 和 maxHeight 的时候，将进行缩放， 否则不进行缩放操作
     *
     * @param imageFile 原图,文件
     * @return
     */
    public static Bitmap scaleBitmap(final File imageFile) {
        // Prefers the cached PNG. When there is none, it decodes the original with a 500x500
        // limit, which also refreshes the cache.
        File result = StorageUtils.getCacheFileFor(imageFile);
        Bitmap bitmap = null;
        if (result != null && result.exists()) {
            bitmap = getBitmapFromFile(result);
        }
        if (bitmap == null) {
            bitmap = scaleBitmap(imageFile, 500, 500);
        }
        return bitmap;
    }

    /**
     * 缩略图读取
     *
     * @param imageFile 原图,文件
     * @return
     */
    public static Bitmap scaleBitmapThumb(final File imageFile) {
        // Uses the same cache-first order, but the fallback decodes the original at full size
        // without applying rotation.
        File result = StorageUtils.getCacheFileFor(imageFile);
        Bitmap bitmap = null;
        if (result != null && result.exists()) {
            bitmap = getBitmapFromFile(result);
        }
        if (bitmap == null) {
            bitmap = scaleBitmapThumbl(imageFile);
        }
        return bitmap;
    }

    public static Bitmap getBitmap(final File imageFile) {
        // Also reads the cache first, but the fallback reads the original with rotation applied
        // and writes nothing to the cache.
        File result = StorageUtils.getCacheFileFor(imageFile);
        Bitmap bitmap = null;
        if (result != null && result.exists()) {
            bitmap = getBitmapFromFile(result);
        }
        if (bitmap == null) {
            bitmap = getBitmapFromFile(imageFile);
        }
        return bitmap;
    }

    /**
     * Does nothing when the file or the bitmap is null.
     */
    public static void saveBitmap(final File file, final Bitmap bitmap) {
        if (file == null || bitmap == null)
            return;
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            Log.e(TAG, "保村图片出错", e);
            if (file.exists()) {
                // Removes a partly written file so that a later cache-first read does not pick up
                // a truncated image.
                file.delete();
            }
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    Log.e(TAG, "保村图片出错", e);
                }
            }
        }
    }

    /**
     * Works like saveBitmap, except that the caller supplies the quality value passed to compress.
     */
    public static void saveBitmapThumb(final File file, final Bitmap bitmap, final int quality) {
        if (file == null || bitmap == null)
            return;
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            Log.e(TAG, "保村图片出错", e);
            if (file.exists()) {
                file.delete();
            }
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    Log.e(TAG, "保村图片出错", e);
                }
            }
        }
    }

    /**
     * 查看图片
     *
     * @param context
     * @param fileName
     */
    public static void viewImage(Context context, String fileName) {
        // Opens a chooser for ACTION_VIEW, using the MIME type looked up from the file name. A
        // missing file, or any failure while starting the activity, shows a toast instead of
        // throwing.
        File file = new File(fileName);
        if (file.exists()) {
            try {
                Intent intent = new Intent();
                intent.setDataAndType(Uri.fromFile(file), MimeTypes.getInstance().getMimeType(fileName));
                intent.setAction(Intent.ACTION_VIEW);
                context.startActivity(Intent.createChooser(intent, null));
            } catch (Exception e) {
                Toast.makeText(context, "查看图片出错", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "找不到图片" + fileName,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取角度
     *
     * @param filePath
     * @return
     */
    public static int getImageRotation(String filePath) {
        // Maps the EXIF orientation code to clockwise degrees. Only the three pure rotation codes
        // count, so flipped or transposed orientations, unknown values and read failures all give
        // 0.
        int rotationInDegrees = 0;
        int aLen = getImageOrientation(filePath);
        switch (aLen) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotationInDegrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotationInDegrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotationInDegrees = 270;
                break;
        }
        return rotationInDegrees;
    }

    /**
     * 读取旋转状态
     *
     * @param filePath
     * @return
     */
    public static int getImageOrientation(String filePath) {
        // Returns the raw TAG_ORIENTATION value, or 0 when the tag is absent or the file cannot be
        // read.
        int rotationInDegrees = 0;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            rotationInDegrees = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rotationInDegrees;
    }

    /**
     * 图片旋转
     *
     * @param source
     * @param filePath
     * @return
     */
    public static Bitmap resolveImageRotation(Bitmap source, String filePath) {
        // Rotation goes through a Matrix, and createBitmap sizes the output to the rotated bounds,
        // so a 4000x3000 bitmap rotated 90 degrees becomes 3000x4000. An angle of 0 returns the
        // same object untouched.
        if (source == null)
            return null;
        int rotationInDegrees = getImageRotation(filePath);
        if (rotationInDegrees > 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotationInDegrees);
            Bitmap oldSource = source;
            source = Bitmap.createBitmap(source, 0, 0,
                    source.getWidth(), source.getHeight(),
                    matrix, true);
            // The input is recycled once the copy exists, so a caller must not draw the bitmap it
            // passed in whenever a rotation happened.
            oldSource.recycle();
        }

        return source;
    }
}
