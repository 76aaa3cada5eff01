/*
 * A general dialog with a message and two buttons that reports the user's choice through
 * OptionCallback. Either button dismisses the dialog first. OK then calls onPositiveOption and
 * shows a short toast, and any other button calls onNegativeOption. With the empty constructor the
 * message and the listener are null, so a click only dismisses.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.utils.ToastUtil;

/**
 * 此类作为一有两按钮常用弹出窗口
 *
 */
@SuppressLint("ValidFragment")
public class TwoOptionsDialogFragment extends DialogFragment implements OnClickListener {

	private String message;
	private OptionCallback listener;

	public TwoOptionsDialogFragment() {
	}

	public TwoOptionsDialogFragment(String message, OptionCallback listener) {
		this.message = message;
		this.listener = listener;
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.twoOptionsDialog);
		TextView tv = (TextView) dialog.findViewById(R.id.dialogMessage);
		tv.setText(message);
		Button btnOk = (Button) dialog.findViewById(R.id.dialogOkButton);
		Button btnCancel = (Button) dialog.findViewById(R.id.dialogCancelButton);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// Dismissing comes before the callback, so the dialog is closed even when the listener is
		// null.
		getDialog().dismiss();
		if (listener != null) {
			if (v.getId() == R.id.dialogOkButton) {
				listener.onPositiveOption();
				// The toast follows only the positive choice, after the callback has run.
				ToastUtil.showShort(getString(R.string.positiveOptionTip));
			} else {
				listener.onNegativeOption();
			}
		}
	}

	/**
	 * Implemented by the caller; exactly one of its methods runs for each click, and only when a
	 * listener was supplied.
	 */
	public interface OptionCallback {

		/**
		 * 正向操作
		 */
		public void onPositiveOption();

		/**
		 * 反向操作
		 */
		public void onNegativeOption();
	}
}
