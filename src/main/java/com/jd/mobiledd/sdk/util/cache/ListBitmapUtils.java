/*
 * Loads image files as downsampled bitmaps for lists and keeps them in an LRU cache keyed by file
 * path. get serves a cached bitmap or decodes the file at the screen size divided by a sample
 * ratio, which switches between 6 and 10 with memory pressure. The static helpers decode with a
 * power-of-two sample size, write bitmaps as PNG and chain the two to build local thumbnails.
 */
package com.jd.mobiledd.sdk.util.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.jd.mobiledd.sdk.utils.MemoryUtil;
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

public class ListBitmapUtils {

    private Context mContext;

    private LruBitmapCache mCache;

    private int mScreenWidth;

    private int mScreenHeight;

    private float mDensity;

    /**
     * Screen divisor for the decode target: 6 normally, 10 while MemoryUtil reports low memory.
     */
    int mSampleRatio = 6;
    
    /**
     * Bounds for saved thumbnails; a source is shrunk until it fits within 540 by 960.
     */
    public final static int THUMBALNAIL_WIDTH = 540 ;
    public final static int THUMBALNAIL_HIGHT = 960 ;
    
    int mTargetWidth;
    int mTargetHeight;
    
    public ListBitmapUtils(Context context) {
        this.mContext = context;

        // The cache is sized at a sixteenth of the value MemoryUtil.getHeapSize reports.
        mCache = new LruBitmapCache(MemoryUtil.getHeapSize(mContext) / 16);

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowMgr = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        windowMgr.getDefaultDisplay().getMetrics(dm);
        
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        mDensity = dm.density;
        
        // For a 1080x1920 screen this gives a 180x320 target.
        mTargetWidth = mScreenWidth / mSampleRatio;
        mTargetHeight = mScreenHeight / mSampleRatio;
    }

    public Bitmap get(String filePath) {

        Bitmap bitmap = mCache.get(filePath);
        
        if (null == bitmap) {
            
            // The ratio is re-evaluated only on a cache miss, so a 1080-wide screen decodes at 108
            // pixels wide under low memory and at 180 otherwise, while bitmaps already cached keep
            // their size.
            if (MemoryUtil.isLowMemory(mContext)) {
                if (mSampleRatio != 10) {
                    mSampleRatio = 10;
                    mTargetWidth = mScreenWidth / mSampleRatio;
                    mTargetHeight = mScreenHeight / mSampleRatio;
                }
            } else {
                if (mSampleRatio != 6) {
                    mSampleRatio = 6;
                    mTargetWidth = mScreenWidth / mSampleRatio;
                    mTargetHeight = mScreenHeight / mSampleRatio;
                }
            }

            bitmap = ListBitmapUtils.loadBitmapFromPath(filePath, mTargetWidth,
                    mTargetHeight);
        }

        // Hits and fresh decodes are both stored again; a failed decode returns null and caches
        // nothing.
        if (null != bitmap) {
            put(filePath, bitmap);
        }

        return bitmap;

    }

    private void put(String filePath, Bitmap bitmap) {
        mCache.put(filePath, bitmap);
    }

    public void remove(String filePath) {
        mCache.remove(filePath);
    }

    public void clear() {
        mCache.clear();
    }

    public static Bitmap loadBitmapFromPath(String file, int width, int height)  {

        Bitmap bitmap = null;
        InputStream is = null;

    	try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
           
        	opt.inJustDecodeBounds = true;

        	is = new BufferedInputStream(new FileInputStream(file), 8192);
        	BitmapFactory.decodeStream(is, null, opt);
        	is.close();

        	// Finds the smallest shift at which both dimensions fit: a 4000x3000 image with a
        	// 180x320 target needs shift 5, since 4000>>4 is 250 but 4000>>5 is 125, giving
        	// inSampleSize 32.
        	int bit = 0;
        	while((opt.outWidth >> bit) > width || (opt.outHeight >> bit) > height) {
            	bit++;
        	}

        	BitmapFactory.Options inOpt = new BitmapFactory.Options();
        	inOpt.inSampleSize = 1 << bit;

        	is = new BufferedInputStream(new FileInputStream(file), 8192);
        	// A new stream is opened because the bounds pass consumed and closed the first; any
        	// exception leaves bitmap null.
        	bitmap = BitmapFactory.decodeStream(is, null, inOpt);
    	}catch(FileNotFoundException e) {
    	}catch(IOException e) {
    	}catch(Exception e) {
    	}finally {

    		if (is != null) {
    			try {
    				is.close();
    			}catch(IOException e) {
    			}
    		}
    	}

    	return bitmap;

    }

    public static boolean saveBitmap(final File file, Bitmap bitmap) 
    {
        if (file == null || bitmap == null) {
            return false;
        }
        boolean result = false;
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            try {
                // PNG is lossless, so the quality argument does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bos.flush();
            } finally {
                bos.close();
            }
            result = true;
        } catch (IOException e) 
        { 
            if (file != null && file.exists()) {
                file.delete();
            }
        }
        return result;
    }
    
    public static String saveThumbalnailToLocal(String  imageIamge_pathString)
    {
    	// The thumbnail reuses the source's file name inside the thumbnail directory, so sources
    	// with the same file name map to one thumbnail path.
    	String thumbalnail_pathString = StorageUtils.getThumbnailDir().getAbsolutePath() + "/" + StorageUtils.getFileNameFromPath(imageIamge_pathString);
    	if(!saveBitmap(new File(thumbalnail_pathString), loadBitmapFromPath(imageIamge_pathString, THUMBALNAIL_WIDTH , THUMBALNAIL_HIGHT)))
    	{
    		// Null signals a failed decode or write; a null bitmap from loadBitmapFromPath makes
    		// saveBitmap return false.
    		thumbalnail_pathString = null ;
    	}
    	return thumbalnail_pathString ;
    }
    
    public static ArrayList<String> saveThumbalnailToLocal(ArrayList<String> imageIamge_paths)
    {
    	// Results keep the input order and size, with null for each failed thumbnail.
    	ArrayList<String> thumbalnail_paths = new ArrayList<String>() ;
    	for(String path : imageIamge_paths)
    	{
    		thumbalnail_paths.add(saveThumbalnailToLocal(path)) ; 
    	}
    	return  thumbalnail_paths ;
    }

}
