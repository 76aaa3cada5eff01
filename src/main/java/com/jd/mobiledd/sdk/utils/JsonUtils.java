/*
 * Holds one Gson configured with JsonExclusionStrategy and wraps its conversions. A failure is
 * logged, reported through MobTrack and turned into a null result.
 */
package com.jd.mobiledd.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jd.mobiledd.sdk.monitor.MobTrack;

import java.lang.reflect.Type;

public class JsonUtils {

    private static final String TAG = JsonUtils.class.getSimpleName();

    private static Gson gson;
    private static volatile JsonUtils sInstance;
    private JsonUtils(){
        // gson is static but created only here, so getInstance must have run before toJson or
        // fromJson is used.
        gson = new GsonBuilder().setExclusionStrategies(new JsonExclusionStrategy(this)).create();
    }
    public static JsonUtils getInstance() {
        // Double-checked locking: the volatile field makes the built instance visible to other
        // threads, and the second check stops two threads from each building one.
        if (sInstance == null) {
            synchronized (JsonUtils.class) {
                if (sInstance == null) {
                    sInstance = new JsonUtils();
                }
            }
        }
        return sInstance;
    }


    public static String toJson(Object src) {
        String result = null;
        try
        {
            result = gson.toJson(src);
        }catch (Exception e) {
            Logger.i(TAG, e.toString());
            MobTrack.putTrack(TAG + ".toJson.", "", 2, e.toString(), src.toString() , 1);
        }
        return result;
    }

    public static <T> T fromJson(String json, Type typeOfT) {

        T result = null;
        try
        {
            result = gson.fromJson(json, typeOfT);
        }catch (Exception e) {
            Logger.i(TAG, e.toString());
            MobTrack.putTrack(TAG + ".formJson.", "", 2, e.toString(), " json串：" + json + " 实体类型： " + typeOfT.toString(),1);
        }
        return result;
    }
}
