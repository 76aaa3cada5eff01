/*
 * Builds Android dialogs from the SDK's layouts and styles. showPermissionDialog fills the
 * two-button permission layout through createPermissionDialog, stores the result in currentDialog
 * and shows it. PermissionDialogListener dismisses whatever currentDialog holds when a button is
 * clicked, so showPermissionDialog must run before any click, and a later call replaces the dialog
 * that the listener will dismiss.
 */
package com.jd.mobiledd.sdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;

public final class DialogUtils {

	@SuppressLint("ServiceCast")
	public static Dialog createDialog(Context ctx, int layout) {
		// Touching outside the dialog does not cancel it; the caller still has to call show().
		final Dialog dialog = new Dialog(ctx, R.style.CustomProgressDialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(layout);
		return dialog;
	}

	/**
	 * Each text argument is checked before the layout is inflated, so an empty message or button
	 * label throws instead of showing a blank dialog. The left text goes on the pos button and the
	 * right text on the neg button, and both share one listener, which must tell them apart by
	 * view id.
	 */
	public static Dialog createPermissionDialog(final Context context,
			CharSequence message, String leftButtonText,
			String rightButtonText, View.OnClickListener onButtonClickListener)
			throws IllegalArgumentException {
		if (context == null) {
			throw new IllegalArgumentException(
					"the param context can not be null in this dialog style");
		}

		if (TextUtils.isEmpty(message)) {
			throw new IllegalArgumentException(
					"the param message can not be empty in this dialog style");
		}

		if (TextUtils.isEmpty(leftButtonText)) {
			throw new IllegalArgumentException(
					"the param leftButtonText can not be empty in this dialog style");
		}

		if (TextUtils.isEmpty(rightButtonText)) {
			throw new IllegalArgumentException(
					"the param rightButtonText can not be empty in this dialog style");
		}

		Dialog dialog = new Dialog(context, R.style.dialog_permission);
		dialog.setContentView(R.layout.jd_dongdong_sdk_permission_dialog);

		dialog.setCanceledOnTouchOutside(false);

		TextView msgView = (TextView) dialog
				.findViewById(R.id.jd_dialog_message);
		msgView.setText(message);

		Button posBtn = (Button) dialog.findViewById(R.id.jd_dialog_pos_button);
		posBtn.setText(leftButtonText);
		posBtn.setOnClickListener(onButtonClickListener);

		Button negBtn = (Button) dialog.findViewById(R.id.jd_dialog_neg_button);
		negBtn.setText(rightButtonText);
		negBtn.setOnClickListener(onButtonClickListener);
		return dialog;
	}

	static Dialog currentDialog;

	public static void showPermissionDialog(final Activity activity,
			final String permissionName) {
		// The cancel string becomes the left (pos) button and the ok string the right (neg)
		// button; PermissionDialogListener treats pos as declining and neg as opening settings.
		currentDialog = DialogUtils.createPermissionDialog(activity,
				activity.getString(R.string.permission_dialog_title3,
						permissionName), activity
						.getString(R.string.permission_dialog_cacel),
				activity.getString(R.string.permission_dialog_ok1),
				new PermissionDialogListener(activity, permissionName));

		currentDialog.show();
	}
}
