/*
 * Builds and shows dialogs: plain AlertDialogs from AlertDialog.Builder, and custom-layout dialogs
 * that creatRequestDialog inflates with the CustomProgressDialog style and the callers then fill
 * by view id. Each show method makes the dialog visible before returning it, so the caller gets a
 * showing dialog it can dismiss later. The AlertDialog variants attach DialogInterface listeners
 * to their buttons. The custom-layout variants attach View.OnClickListener, which does not close
 * the dialog by itself.
 */
package com.jd.mobiledd.sdk.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;

public class DialogFactory {

	/**
	 * Creates the dialog with the given layout as content but does not show it. Touches outside
	 * are ignored, while the back key can still cancel it. Views can be looked up only after
	 * setContentView, which is why callers run this before any findViewById.
	 */
	@SuppressLint("ServiceCast")
	public static Dialog creatRequestDialog(Context context, int layout) {
		Dialog customProgressDialog = new Dialog(context,
				R.style.CustomProgressDialog);
		customProgressDialog.setCanceledOnTouchOutside(false);
		customProgressDialog.setContentView(layout);
		customProgressDialog.getWindow();
		return customProgressDialog;
	}

	/**
	 * Info-icon dialog with one positive button whose label the caller supplies, and a title from
	 * the update_tip string resource. setCancelable is not called, so the back key can still
	 * cancel it.
	 */
	public static Dialog showDialogWithTextOnlyOk(final Context context,
			String message, DialogInterface.OnClickListener onClickListener,
			String Positive) {

		return new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.update_tip))
				.setMessage(message).setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(Positive, onClickListener).show();
	}

	/**
	 * Same as showDialogWithTextOnlyOk, except the button label comes from the ok string resource.
	 */
	public static Dialog showDialogOnlyOk(final Context context,
			String message, DialogInterface.OnClickListener onClickListener) {

		return new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.update_tip))
				.setMessage(message).setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(context.getString(R.string.ok), onClickListener)
				.show();
	}

	/**
	 * The cancel button has a null listener, so pressing it only closes the dialog.
	 */
	public static Dialog showDialog(final Context context, String message,
			DialogInterface.OnClickListener onClickListener) {

		return new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.update_tip))
				.setMessage(message).setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(context.getString(R.string.ok), onClickListener)
				.setNegativeButton(context.getString(R.string.cancel), null).show();
	}

	/**
	 * setCancelable(false) stops the back key from cancelling, so onCancelListener runs only if
	 * something calls cancel() directly. onKeyListener still receives key events, which lets the
	 * caller handle back itself.
	 */
	public static Dialog showDialogWithTextOkCancel(Context context,
			String title, String message, String ok,
			DialogInterface.OnClickListener onClickOkListener, String cancel,
			DialogInterface.OnClickListener onClickCancelListener,
			DialogInterface.OnCancelListener onCancelListener, DialogInterface.OnKeyListener onKeyListener) {

		return new AlertDialog.Builder(context)
				.setTitle(title)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(ok, onClickOkListener)
				.setNegativeButton(cancel, onClickCancelListener)
				.setOnCancelListener(onCancelListener)
				.setOnKeyListener(onKeyListener)
				.show();
	}

	public static Dialog showNewDialogWithTextOkCancel(final Context context,
			String title, String message, String ok,
			View.OnClickListener onClickOkListener, String cancel,
			View.OnClickListener onClickCancelListener,
			DialogInterface.OnCancelListener onCancelListener, DialogInterface.OnKeyListener onKeyListener) {

		// The back key can still cancel this custom dialog and run onCancelListener. The ok and
		// cancel buttons only run the given View listeners, so each listener must dismiss the
		// dialog if it should close.
		Dialog customProgressDialog = creatRequestDialog(context,
				R.layout.jd_dongdong_sdk_update_ok_cancel_dialog);

		customProgressDialog.setOnCancelListener(onCancelListener);
		customProgressDialog.setOnKeyListener(onKeyListener);
		customProgressDialog.setCanceledOnTouchOutside(false);
		TextView titleTv = (TextView) customProgressDialog
				.findViewById(R.id.jd_dongdong_sdk_update_title);
		titleTv.setText(title);

		TextView msgTv = (TextView) customProgressDialog
				.findViewById(R.id.jd_dongdong_sdk_update_msg);
		msgTv.setText(message);

		Button okTv = (Button) customProgressDialog
				.findViewById(R.id.jd_dongdong_sdk_update_ok_btn);
		okTv.setText(ok);
		okTv.setOnClickListener(onClickOkListener);

		Button cancelTv = (Button) customProgressDialog
				.findViewById(R.id.jd_dongdong_sdk_update_cancel_btn);
		cancelTv.setText(cancel);
		cancelTv.setOnClickListener(onClickCancelListener);
		customProgressDialog.show();
		return customProgressDialog;

	}

	/**
	 * One-button variant on the link_failure layout; the message goes into the view with id
	 * jd_dongdong_title. No cancel listener is set, so a back-key cancel closes it with no
	 * callback unless onKeyListener consumes the key.
	 */
	public static Dialog showDialogLinkPopFailure(final Context context,
			String message, String ok,
			View.OnClickListener onClickOkListener, DialogInterface.OnKeyListener onKeyListener) {

		Dialog customProgressDialog = creatRequestDialog(context,
				R.layout.jd_dongdong_sdk_link_failure);

		customProgressDialog.setOnKeyListener(onKeyListener);
		customProgressDialog.setCanceledOnTouchOutside(false);

		TextView msgTv = (TextView) customProgressDialog
				.findViewById(R.id.jd_dongdong_title);
		msgTv.setText(message);

		Button okTv = (Button) customProgressDialog
				.findViewById(R.id.jd_dongdong_sdk_ok_btn);
		okTv.setText(ok);
		okTv.setOnClickListener(onClickOkListener);

		customProgressDialog.show();
		return customProgressDialog;

	}

	/**
	 * Plain AlertDialog with no icon. The negative button is added before the positive one, but
	 * the platform places buttons by role, not by call order.
	 */
	public static Dialog showDialogWithClear(Context context, String title,
			String message, String ok,
			DialogInterface.OnClickListener onClickOkListener, String cancel,
			DialogInterface.OnClickListener onClickCancelListener) {

		return new AlertDialog.Builder(context).setTitle(title)
				.setMessage(message).setCancelable(false)
				.setNegativeButton(cancel, onClickCancelListener)
				.setPositiveButton(ok, onClickOkListener).show();
	}

}
