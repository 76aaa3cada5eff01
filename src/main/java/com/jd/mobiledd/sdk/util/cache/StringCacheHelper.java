/*
 * Caches strings by key in two tiers: a process-wide soft-reference table in memory and one file
 * per key in the app's files directory. putString fills both; getString first runs a
 * once-per-class cleanup of old files, then tries memory, then the file, copying a file hit back
 * into memory. remove clears both tiers for a key, while cleanAllNow deletes only the files.
 */
package com.jd.mobiledd.sdk.util.cache;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public final class StringCacheHelper {
    static void clog(String format, Object ... args) {
        if (args.length != 0) {
            String.format(format, args);
        }
    }

    public static final boolean LOG_ENABLED = false;
    public static final String LOGTAG = StringCacheHelper.class.getSimpleName();
    private static SoftReferenceHashTable<String, String> mCaches = new SoftReferenceHashTable<String, String>();
    private static String mSuffix = ".strcache";
    /**
     * Makes cleanup scan at most once per loaded class, whatever tooOld later calls pass.
     */
    private static boolean mHasCleaned = false;

    /**
     * Durations are in milliseconds; one week is 604,800,000, which still fits in an int.
     */
    public final static int CACHE_DURATION_ONE_DAY      = 24*60*60*1000;
    public final static int CACHE_DURATION_TWO_DAYS     = CACHE_DURATION_ONE_DAY * 2;
    public final static int CACHE_DURATION_THREE_DAYS   = CACHE_DURATION_ONE_DAY * 3;
    public final static int CACHE_DURATION_FOUR_DAYS    = CACHE_DURATION_ONE_DAY * 4;
    public final static int CACHE_DURATION_FIVE_DAYS    = CACHE_DURATION_ONE_DAY * 5;
    public final static int CACHE_DURATION_SIX_DAYS     = CACHE_DURATION_ONE_DAY * 6;
    public final static int CACHE_DURATION_ONE_WEEK     = CACHE_DURATION_ONE_DAY * 7;
    /**
     * checkCacheDuration treats this as never expiring, but cleanup does not special-case it and
     * uses it as roughly 24.8 days.
     */
    public final static int CACHE_DURATION_INFINITE     = Integer.MAX_VALUE;

    private static String makeCacheFileName (String key) {
        // The name is the key's hash code plus the suffix, e.g. key "a" becomes 97.strcache; keys
        // with equal hash codes share one file.
        return key.hashCode() + mSuffix;
    }

    private static String makeCacheFilePath (Context context, String key) {
        StringBuffer sbPath = new StringBuffer();
        sbPath.append(context.getFilesDir().getAbsolutePath()).append(File.separator).append(makeCacheFileName(key));
        return sbPath.toString();
    }

    private static void writeToFile(String filePath, String json) {
        File f = new File(filePath);
        BufferedWriter out = null;
        try {
            // IOExceptions are printed and swallowed, so putString still returns true when the
            // write fails.
            f.delete();
            f.createNewFile();
            out = new BufferedWriter(new FileWriter(f),1024);
            out.write(json);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uses a fixed one-week window, independent of the tooOld passed to cleanup. An expired file
     * is deleted and null is returned.
     */
    private static String readFromFile(String filePath) {
        File f = new File(filePath);
        if (f.exists()) {
            if (checkCacheDuration(f, StringCacheHelper.CACHE_DURATION_ONE_WEEK)) {
                BufferedReader in = null;
                try {
                    in = new BufferedReader(new FileReader(f));
                    char[] buf = new char[1024];
                    int n;
                    String response = "";
                    // Reads in 1024-char chunks appended to one string; the finally block closes
                    // the reader even after the early return.
                    while ((n = in.read(buf)) != -1) {
                        response += new String(buf, 0, n);
                    }
                    return response;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                f.delete();
            }
        }
        return null;
    }

    public static void cleanup(Context context, long tooOld) {
        if (mHasCleaned) return ;
        mHasCleaned = true;
        try {
            String[] cacheFiles = context.getFilesDir().list();
            if (cacheFiles != null) {
                for (String filename : cacheFiles) {
                    if (filename.endsWith(mSuffix)) {
                        File f = new File(context.getFilesDir().getAbsolutePath() + '/' + filename);
                        // A file last modified at time t is deleted once now passes t + tooOld,
                        // i.e. after one week for the default overload.
                        if (System.currentTimeMillis() > f.lastModified()+tooOld) {
                            f.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cleanup (Context context) {
        cleanup(context, CACHE_DURATION_ONE_WEEK);
    }

    /**
     * Unlike cleanup, this runs on every call and ignores age, but leaves the in-memory table
     * intact, so getString can still return values held there.
     */
    public static void cleanAllNow(Context context) {
        try {
            String[] cacheFiles = context.getFilesDir().list();
            if (cacheFiles != null) {
                for (String filename : cacheFiles) {
                    if (filename.endsWith(mSuffix)) {
                        File f = new File(context.getFilesDir().getAbsolutePath() + '/' + filename);
                        if (f.exists()) {
                            f.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean checkCacheDuration(File f, long cacheDuration) {
        // True means still fresh: a file modified three days ago passes a one-week check, and
        // Integer.MAX_VALUE skips the age test.
        return cacheDuration == Integer.MAX_VALUE || System.currentTimeMillis() < f.lastModified() + cacheDuration;
    }

    public static boolean putString(Context context, String key, String value) {
        // An empty or null key or value is rejected with false before anything is stored.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) return false;
        mCaches.put(key, value);
        writeToFile(makeCacheFilePath(context, key), value);
        return true;
    }

    public static String getString(Context context, String key) {
        // The assert only fires when assertions are enabled at runtime.
        assert Looper.getMainLooper().getThread() == Thread.currentThread() : "StringCacheHelper should only be called from the main thread.";
        cleanup(context);
        String json;
        if (!TextUtils.isEmpty(key)) {
            // A memory hit skips the file's age check, so a value can outlive the one-week window
            // while it stays reachable.
            json = mCaches.get(key);
            if (json != null)
                return json;

            // Null here means no file, an expired file that was just deleted, or a read error.
            json = readFromFile(makeCacheFilePath(context, key));
            if (json != null) {
                mCaches.put(key, json);
                return json;
            }
        }
        return null;
    }

    public static String remove(Context context, String key) {
        // The old value comes back only if its memory entry survived; a value found only on disk
        // is deleted, yet null is returned. A null key throws from hashCode.
        File f = new File(makeCacheFilePath(context, key));
        f.delete();
        return mCaches.remove(key);
    }
}
