/*
 * Receives the control action for the NotificationService it was created with and acts on the
 * integer extra command. Values 1 and 2 call that service's stop and remove-stop handlers, 3
 * clears a stored flag, and 4, any other value or a missing extra (read as -1) only log.
 */
package com.jd.mobiledd.sdk.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jd.mobiledd.sdk.utils.Logger;

public final class JDPopImControlBroadcast extends BroadcastReceiver {

	/** 停止服务 */
	private final int STOP_SERVICE_COMMAND = 1;
	/** 取消停止服务 */
	private final int REMOVE_STOP_SERVICE_COMMAND = 2;
	/** 设置标志 */
	private final int SET_FLAG_COMMAND = 3;

	private final int OTHER_COMMAND = 4;

	private NotificationService notificationService = null;

	/**
	 * The service passed in must be a NotificationService, or the cast throws.
	 */
	public JDPopImControlBroadcast(Service service) {
		this.notificationService = (NotificationService) service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.jd.pop.im.control")) {
			Logger.e("TAG", "JDPopImControlBroadcast:onReceive->");
			switch (intent.getIntExtra("command", -1)) {
			case STOP_SERVICE_COMMAND:
				Logger.e("TAG",
						"JDPopImControlBroadcast:onReceive->case STOP_SERVICE:");
				this.notificationService.onStopCommand();
				break;
			case REMOVE_STOP_SERVICE_COMMAND:
				Logger.e("TAG",
						"JDPopImControlBroadcast:onReceive->case REMOVE_STOP_SERVICE:");
				this.notificationService.onRemoveStopCommand();
				break;

			case SET_FLAG_COMMAND:
				Logger.e("TAG",
						"JDPopImControlBroadcast:onReceive->case REMOVE_STOP_SERVICE:");

				// The flag lives in its own preferences file.
				SharedPreferences storage = this.notificationService.getSharedPreferences(
						"__COM_JD_POP_IM_SDK__", Context.MODE_PRIVATE);
				// Writes false synchronously with commit; no command in this receiver sets it back
				// to true.
				storage.edit().putBoolean("flag", false).commit();
				break;

			case OTHER_COMMAND:
				Logger.e("TAG",
						"JDPopImControlBroadcast:onReceive->case OTHER_COMMAND_SERVICE:");
				break;

			default:
				Logger.e("TAG",
						"JDPopImControlBroadcast:onReceive->default:");
				break;
			}
		}
	}
}
