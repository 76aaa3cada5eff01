/*
 * Handles clicks on both buttons of the permission dialog built by DialogUtils, and each branch
 * first dismisses DialogUtils.currentDialog. The pos button then shows a short toast naming the
 * permission, and the neg button opens the system details screen for this app's package.
 */
package com.jd.mobiledd.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jd.mobiledd.sdk.R;

final class PermissionDialogListener implements View.OnClickListener {

	PermissionDialogListener(Activity activity,
			String permissionName) {
		this.activity = activity;
		this.permissionName = permissionName;
	}

	final Activity activity;

	final String permissionName;

	@Override
	public final void onClick(View v) {
		int id = v.getId();
		if (id == R.id.jd_dialog_pos_button) {
			// 第一个按钮
			DialogUtils.currentDialog.dismiss();
			ToastUtil.showShort(this.activity.getString(R.string.permission_dialog_title2,
							this.permissionName));
		} else if (id == R.id.jd_dialog_neg_button) {
			DialogUtils.currentDialog.dismiss();

			// If no activity can start the settings intent, the exception is swallowed, so the
			// click only closes the dialog.
			try {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				intent.setData(Uri.fromParts("package",
						this.activity.getPackageName(), null));
				this.activity.startActivity(intent);
			} catch (Exception e) {
			}
		}
	}
}
