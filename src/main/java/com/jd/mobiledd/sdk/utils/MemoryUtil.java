package com.jd.mobiledd.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The heap this app may use and the system's low-memory state.
 */
public final class MemoryUtil {

    /** Heap limit of this app in bytes (the memory class, which is given in MB). */
    public static int getHeapSize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getMemoryClass() * 1024 * 1024;
    }

    public static boolean isLowMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.lowMemory;
    }
}
