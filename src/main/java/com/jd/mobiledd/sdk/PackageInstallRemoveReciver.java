package com.jd.mobiledd.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jd.mobiledd.sdk.utils.Logger;

/**
 * Receiver that JdImSdkWrapper.registRemove registers for packages being added or removed. It logs
 * the action and the package.
 */
public class PackageInstallRemoveReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.d("PackageInstallRemoveReciver", intent.getAction() + " " + intent.getDataString());
	}
}
