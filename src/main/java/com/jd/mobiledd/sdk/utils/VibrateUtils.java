package com.jd.mobiledd.sdk.utils;

import android.content.Context;
import android.os.Vibrator;

/**
 *  类介绍:震动器 Vibrate 工具类
 */

public final class VibrateUtils {


	/**
	 * 
	 * 方法描述： 震动500毫秒
	 * 方法参数： @param context 上下文对象
	 */
	public static void vibrate(Context context) {
		// Duration is in milliseconds; the app needs the VIBRATE permission.
		Vibrator mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		mVibrator.vibrate(500);
	}


}
