/*
 * Shows toasts from any thread by posting a task to a Handler on the main looper. The public
 * methods choose long or short duration with either text or a resource id, and the private
 * overloads wrap them in ToastTextTask or ToastResIdTask.
 */
package com.jd.mobiledd.sdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtil {

    static Toast toast = null;

    /**
     * Bound to the main looper at class load, so callers on background threads need no looper of
     * their own.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void showLong(String txt) {
        showToast(txt, Toast.LENGTH_LONG);
    }

    public static void showLong(int textId) {
        showToast(textId, Toast.LENGTH_LONG);
    }

    public static void showShort(String txt) {
        showToast(txt, Toast.LENGTH_SHORT);
    }

    public static void showShort(int textId) {
        showToast(textId, Toast.LENGTH_SHORT);
    }

    private static void showToast(String txt, int duration) {
        handler.post(new ToastTextTask(txt, duration));
    }

    private static void showToast(int resId, int duration) {
        handler.post(new ToastResIdTask(resId, duration));
    }
}
