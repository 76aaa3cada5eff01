/*
 * Runs when the waiting dialog is cancelled. It removes any pending what-800 messages from the
 * fragment's handler, then clears itself as the dialog's cancel listener.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.content.DialogInterface;

import com.jd.mobiledd.sdk.utils.Logger;

final class LinkPopCancelListener implements DialogInterface.OnCancelListener {
	final ChatFragment fragment;

	LinkPopCancelListener(ChatFragment chatFragment) {
		this.fragment = chatFragment;
	}

	@Override
	public final void onCancel(DialogInterface arg0) {
		Logger.d("ChatFragment",
				"cancel and remove LINK_POP_SELLER_HANDLER_MSG!!");
		this.fragment.handler.removeMessages(800);
		// Clearing the listener makes this cancel handling run only once per registration.
		this.fragment.waitingDialog.dialog.setOnCancelListener(null);
	}
}
