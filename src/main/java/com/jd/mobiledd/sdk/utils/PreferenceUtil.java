package com.jd.mobiledd.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltetia.jdsdk.JdSdk;
import com.weltetia.jdsdk.utils.JDSharedPreferences;

/**
 * Shared preferences controller
 */
public final class PreferenceUtil {

    /**
     * preference
     */
    private static SharedPreferences preferences;

    /**
     * Lazily create the shared preferences
     *
     * @return SharedPreferences
     */
    private static synchronized SharedPreferences getPreferences() {
        // Created once under the class lock. All keys share this one file, opened in private mode.
        if (preferences == null) {
            preferences = new JDSharedPreferences(JdSdk.getInstance().getApplicationContext(), "_bundle_dongdong_v4.0_", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * put string with key
     *
     * @param key
     * @param value
     */
    public static void putString(String key, String value) {
        try {
            // The stored key is key.hashCode() as decimal text, not the key itself. "Aa" and "BB"
            // both hash to 2112, so they share one entry. A null key throws, and the write is
            // dropped silently. apply() writes asynchronously.
            getPreferences().edit().putString(key.hashCode() + "", value)
                    .apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * put int with key
     *
     * @param key
     * @param value
     */
    public static void putInt(String key, int value) {
        try {
            getPreferences().edit().putInt(key.hashCode() + "", value).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * put true with key
     *
     * @param key
     */
    public static void putBoolean(String key) {
        try {
            // Only true is ever written. remove clears it, after which getBoolean returns false.
            getPreferences().edit().putBoolean(key.hashCode() + "", true).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get boolean value
     *
     * @param key
     */
    public static boolean getBoolean(String key) {
        try {
            return getPreferences().getBoolean(key.hashCode() + "", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * get int value
     *
     * @param key
     * @param defaultValue
     */
    public static int getInt(String key, int defaultValue) {
        try {
            // If a value of another type sits under the same hash, the read throws and
            // defaultValue is returned.
            return getPreferences().getInt(key.hashCode() + "", defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * get string value
     *
     * @param key
     * @param defaultValue
     * @return value
     */
    public static String getString(String key, String defaultValue) {
        try {
            return getPreferences().getString(key.hashCode() + "", defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * remove value
     *
     * @param key
     */
    public static void remove(String key) {
        try {
            getPreferences().edit().remove(key.hashCode() + "").apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
