package com.jd.mobiledd.sdk.ui.adapter;

/**
 * task used for dismiss the Toast
 */
final class ToastDismissTask implements	Runnable {

	@Override
	public final void run() {
		// This task is only posted after the toast has been created, so toast is not null here.
		ImageGridAdapter.toast.cancel();
	}

}
