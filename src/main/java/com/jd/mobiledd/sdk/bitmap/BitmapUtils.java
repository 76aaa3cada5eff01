/*
 * Turns image files into downsampled bitmaps and PNG copies in the thumbnail directory, and reads
 * their EXIF orientation. saveToCache feeds decodeScaled, which keeps the result within about 540
 * by 960 pixels, into saveBitmap, and saveAllToCache repeats that per path. Failures come back as
 * null or false, not as exceptions.
 */
package com.jd.mobiledd.sdk.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.jd.mobiledd.sdk.utils.StorageUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 操作BitMap的工具类
 */
public final class BitmapUtils {

    /*
     * 根据图片路径构造比例缩小的图片
     */
    public static Bitmap decodeScaled(String path){
        /*先根据图片尺寸求出合适的采样率, 求得的sampleSize是2的幂*/
        Bitmap ret = null;
        InputStream is = null;
        try{
            BitmapFactory.Options options = new BitmapFactory.Options();   		// 定义Options变量options()
            options.inJustDecodeBounds = true;                 					// 不返回bitmap, 只返回图片的尺寸
            is = new BufferedInputStream(new FileInputStream(path), 8192);
            BitmapFactory.decodeStream(is, null, options);          			// decode这个图片, 但是不获得对象只获得图片信息
            is.close();
            final int REQ_WIDTH = 540;
            final int REQ_HEIGHT = 960;
            // Worked example: a 4000 x 3000 photo stops at i = 3, since 4000 >> 3 = 500 and 3000
            // >> 3 = 375 both fit, so inSampleSize is 8; an image already within 540 x 960 keeps i
            // = 0.
            int i = 0;
            while ((options.outWidth >> i > REQ_WIDTH)||(options.outHeight >> i > REQ_HEIGHT)){  // 依次右移, 直到宽不超过540且高不超过960, 此时i合适
                i++;
            }
            // A fresh Options is needed because the first one still has inJustDecodeBounds set,
            // which would make the second decode return no bitmap.
            options = new BitmapFactory.Options();								// 重新new一个Options用于真正的decode
            options.inSampleSize = 1 << i;                  					// 采样率为2的i次方
            is = new BufferedInputStream(new FileInputStream(path), 8192);
            ret = BitmapFactory.decodeStream(is, null, options);
        }catch (FileNotFoundException e){
        } catch (IOException e) {
        } catch (Exception e) {
        } finally{
            if(is != null){
                try{
                    is.close();
                }catch(IOException e){
                }
            }
        }
        // Null when the file is missing, unreadable or cannot be decoded, since every exception is
        // swallowed above.
        return ret;
    }

    /*
     * 将图片以PNG格式保存到指定文件
     */
    private static boolean saveBitmap(File file, Bitmap bitmap){

        if(bitmap == null){
            return false;
        }
        BufferedOutputStream fos = null;
        try{
            fos = new BufferedOutputStream(new FileOutputStream(file));
            // 第一个参数是图片的压缩方式, 可以是JPEG, PNG, WEBP. 第二个是图片的质量, 100表示不压缩, 0表示压缩到最小
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            return true;
        }catch(IOException e){
            if(fos != null){
                try{
                    fos.close();
                }catch(IOException ex){
                }
            }
            // Removes a partly written file so a failed save leaves no truncated PNG behind.
            if(file.exists()){
                file.delete();
            }
        }
        return false;
    }

    /*
     * 将图片以名字的形式保存在cache里面
     */
    public static String saveToCache(String path){

        // The cache file keeps only the source file name, so sources with the same name in
        // different folders write to the same cache path.
        String cachePath = StorageUtils.getThumbnailDir().getAbsolutePath() + "/" + StorageUtils.getFileNameFromPath(path);
        boolean saved= saveBitmap(new File(cachePath), decodeScaled(path));
        if(saved){
            return cachePath;
        }
        return null;
    }

    /*
     * 多个图片一起保存并返回保存路径
     */
    public static ArrayList<String> saveAllToCache(ArrayList<String> allPath){

        ArrayList<String> allName = new ArrayList<String>();
        for(String path : allPath){
            // Failed saves add null, so the result has one entry per input path, in the same
            // order.
            allName.add(saveToCache(path));
            // 图片保存
        }
        return allName;
    }

    /*
     * 读取图片的Exif方向
     */
    public static int readExifOrientation(String path){
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            // Gives ORIENTATION_UNDEFINED when the tag is absent, and the initial 0 when the file
            // cannot be opened.
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return orientation;
    }

}
