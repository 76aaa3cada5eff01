/*
 * Reads the default display's metrics through BaseApplication's context on every call, with
 * nothing cached, so the values reflect the current display state.
 */
package com.jd.mobiledd.sdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.jd.mobiledd.sdk.BaseApplication;

public final class ScreenUtils {

	private static DisplayMetrics getDisplayMetrics() {
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		((WindowManager) BaseApplication.getInstance().context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getMetrics(displayMetrics);

		return displayMetrics;
	}

	public static float getDensity() {
		return getDisplayMetrics().density;
	}

	/** 获取屏幕宽度 */
	public static int getScreenWidth() {
		return getDisplayMetrics().widthPixels;
	}

	/** 获取屏幕高度 */
	public static int getScreenHeight() {
		return getDisplayMetrics().heightPixels;
	}

	public static int dpToPx(float dpValue) {
		final float scale = getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
		// 27.5 + 0.5 = 28.0, so 28, where plain truncation would give 27.
		return (int) (dpValue * scale + 0.5f);
	}
}
