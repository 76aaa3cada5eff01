/*
 * Keeps two process-wide in-memory LRU caches: one holds up to 50 strings and one holds up to 10
 * bitmaps, each entry counting as one. getCachedSid builds an identifier lazily from a seller or
 * shop id plus the current user pin and stores it in the string cache, so repeat calls skip the
 * digest until the entry is evicted. clear empties both caches and recycles each bitmap it
 * removes.
 */
package com.jd.mobiledd.sdk.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;

import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class CacheUtils {
    private final static String TAG = CacheUtils.class.getSimpleName();
    
    /**
     * Sids and values from cachedString share these 50 slots, so heavy use of one kind evicts the
     * other.
     */
    private static LruCache<String,String> strCache=new LruCache<String,String>(50);
    private static LruCache<String,Bitmap> imageCache=new LruCache<String,Bitmap>(10);
    
    /**
     * 获取基于大店ID的SID,如果本地缓存中没有,则自动生成再缓存到本地.<br/>
     * 采用懒加载机制,即只有在调用的时候才会被生成.<br/>
     * 生成规则: <b>wid-</b>+Md5(sellerOrShopId+ForegroundAppSetting.getInstance().userPin)
     *
     * @param sellerOrShopId
     *            商品ID或者店铺ID
     * @return
     */
    public static String getCachedSid(String sellerOrShopId) {
        // Returns an empty string for an empty id. The key appends userPin to the id, so the same
        // id yields a separate entry for each user.
        String sid = "";
        if (!TextUtils.isEmpty(sellerOrShopId)) {
            String key = sellerOrShopId + ForegroundAppSetting.getInstance().userPin;
            sid = strCache.get(key);
            if (TextUtils.isEmpty(sid)) {
                Log.d(TAG, "从Cache中未获得sid");
                sid = "wid-" + DigestUtils.digest(key);
                strCache.put(key, sid);
            }else{
                Log.d(TAG, "从Cache中获得了sid");
            }
        }
        return sid;
    }
    
    /**
     * 缓存String
     */
    public static void cachedString(String key,String value){
        strCache.put(key, value);
    }
    
    /**
     * 获取Image
     * @param key
     * @return
     */
    public static Bitmap getCacheImage(String key){
        return imageCache.get(key);
    }
    
    /**
     * Image 缓冲
     * @param key
     * @param bimap
     */
    public static void cachedImage(String key,Bitmap bimap){
        imageCache.put(key, bimap);
    }
    
    /**
     * 获取String
     * @param key
     * @return
     */
    public static String getCacheString(String key){
        return strCache.get(key);
    }
    
    public static void clear() {
    	Log.d(TAG, "clear() ---->");
    	String value = null;
    	
    	// Walks a snapshot of the keys so that removing entries does not disturb the iteration.
    	Map<String, String> strMap = strCache.snapshot();
    	if (strMap != null) {
    		Set<String> strSet = strMap.keySet();
    		Iterator<String> strIte = strSet.iterator();
    		while(strIte.hasNext()) {
    			String key = strIte.next();
    			value = strCache.remove(key);
    			Log.d(TAG, key + "=" + value + "从缓存中移除");
    		}
		}
    	
    	Map<String, Bitmap> imageMap = imageCache.snapshot();
    	if (imageMap != null) {
    		Set<String> imageSet = imageMap.keySet();
    		Iterator<String> imageIte = imageSet.iterator();
    		while(imageIte.hasNext()) {
    			String key = imageIte.next();
    			Bitmap bitmap = imageCache.remove(key);
    			if (bitmap != null) {
    				// Bitmaps are recycled on removal, so a caller still holding one from
    				// getCacheImage must not draw it afterwards.
    				bitmap.recycle();
    			}
    			Log.d(TAG, key + "=" + value + "从缓存中移除");
    		}
		}
    }
}
