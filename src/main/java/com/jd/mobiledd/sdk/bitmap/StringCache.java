/*
 * Caches strings by key in two layers: a soft-reference memory map and one file per key in the
 * app's private files directory, named by the key's hashCode plus ".strcache". saveString writes
 * both layers. getString checks memory first, drops reclaimed entries, then falls back to the file
 * and refills memory. Files expire 604800000 ms (seven days) after their last modification:
 * readFile deletes a stale file when it is requested, and cleanExpired sweeps the directory once,
 * on the first getString call.
 */
package com.jd.mobiledd.sdk.bitmap;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.SoftReference;

public final class StringCache {

    public static final String TAG = StringCache.class.getSimpleName();

    /**
     * Shared by every call; getString reads its cache map directly to spot cleared references.
     */
    private static SoftCache<String, String> memoryCache = new SoftCache<String, String>();

    /**
     * Static flag, so the sweep in cleanExpired runs only once while this class stays loaded.
     */
    private static boolean cleanedUp = false;

    private static String suffix = ".strcache";

    /**
     * Files are named by key.hashCode(), so keys with equal hashes share one file and the later
     * save replaces the earlier one.
     */
    private static String getCacheFilePath(Context context, String key) {
        StringBuffer cacheFilePath = new StringBuffer();
        cacheFilePath.append(context.getFilesDir().getAbsolutePath())
                .append(File.separator)
                .append(key.hashCode() + suffix);
        return cacheFilePath.toString();
    }

    private static String readFile(String path) {
        File file = new File(path);

        if (file.exists()) {
            //check expiration
            if (604800000 != Integer.MAX_VALUE
                    && System.currentTimeMillis() >= file.lastModified() + 604800000) {
                file.delete();
            } else {
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(file));
                    char[] buf = new char[1024];
                    int n;
                    String content = "";
                    while ((n = reader.read(buf)) != -1){
                        // The file is read as raw characters, so line breaks in a saved string
                        // are kept on read.
                        content += new String(buf, 0, n);
                    }
                    return content;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null){
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return null;
    }

    public static boolean saveString(Context context, String key, String the_string) {
        // Empty keys or values are neither cached nor written, and the method returns false.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(the_string)) {
            memoryCache.put(key, the_string);
            String path = getCacheFilePath(context, key);
            File file = new File(path);
            BufferedWriter w = null;
            try {
                // Rewriting the file also refreshes its last-modified time, which restarts the
                // expiry window for this key.
                file.delete();
                file.createNewFile();
                w = new BufferedWriter(new FileWriter(file), 1024);
                w.write(the_string);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (w != null) {
                        w.flush();
                        w.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
        return false;
    }

    public static String getString(Context context, String key) {
        // The main-thread requirement is checked only when Java assertions are enabled.
        assert Looper.getMainLooper().getThread() == Thread.currentThread() : "StringCacheHelper should only be called from the main thread.";
        // The first call removes stale files before any lookup.
        cleanExpired(context);
        if (!TextUtils.isEmpty(key)) {
            // look up the memory cache and drop entries whose value was reclaimed
            SoftReference<String> reference = memoryCache.cache.get(key);
            String the_string;
            if (reference == null) {
                the_string = null;
            } else {
                the_string = reference.get();
                if (the_string == null) {
                    // A cleared reference is removed so the key falls through to the file copy.
                    memoryCache.cache.remove(key);
                }
            }
            if (the_string != null) {
                return the_string;
            }
            String path = getCacheFilePath(context, key);
            the_string = readFile(path);
            if (the_string != null) {
                // A file hit refills the memory cache so later reads skip the disk.
                memoryCache.put(key, the_string);
                return the_string;
            }
        }
        return null;
    }

    /**
     * Remove all expired cache files if necessary.
     */
    private static void cleanExpired(Context context) {
        if (!cleanedUp) {
            cleanedUp = true;
            try {
                String[] files = context.getFilesDir().list();
                if (files != null) {
                    for (String filename : files) {
                        if (filename.endsWith(suffix)) {
                            File file = new File(context.getFilesDir().getAbsolutePath() + "/" + filename);
                            // Same seven-day window as readFile, but strictly greater than, so a
                            // file exactly at the boundary survives this sweep and is deleted on
                            // read instead.
                            if (System.currentTimeMillis() > file.lastModified() + 604800000) {
                                file.delete();
                            }
                        }
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
