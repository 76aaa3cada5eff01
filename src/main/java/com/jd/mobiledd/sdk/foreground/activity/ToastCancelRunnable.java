/*
 * Runnable that cancels the toast held in SettingActivity's static mToast field.
 */
package com.jd.mobiledd.sdk.foreground.activity;

final class ToastCancelRunnable implements Runnable {

	@Override
	public final void run() {
		// Requires mToast to be assigned before this runs.
		SettingActivity.mToast.cancel();
	}

}
