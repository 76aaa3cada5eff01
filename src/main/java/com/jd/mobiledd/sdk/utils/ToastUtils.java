/*
 * Shows short toasts through one shared Toast whose text each call replaces; if showing fails it
 * is dropped and rebuilt next time.
 */
package com.jd.mobiledd.sdk.utils;

import android.widget.Toast;

import com.jd.mobiledd.sdk.JdImSdkWrapper;

/**
 * toast 工具类
 */
public final class ToastUtils {
	public static Toast toast = null;

	public static void show(String str) {
		try {
			if (null == toast) {
				toast = Toast.makeText(JdImSdkWrapper.appContext(), null, Toast.LENGTH_SHORT);
			}
			toast.setText(str);
			toast.show();
		} catch (Exception e) {
			toast = null;
		}
	}

}
