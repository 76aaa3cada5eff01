/*
 * Vibrates the device once for 500 ms through the system vibrator service obtained from the
 * caller's context.
 */
package com.jd.mobiledd.sdk.utils;

import android.content.Context;
import android.os.Vibrator;

public final class VibratorUtil {

    /*
    震动一次
     */
    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);//震动
        vibrator.vibrate(500);//震动时长为500ms

    }
}
