/*
 * Click handler that closes the alert dialog, then resets and restarts the chat in that order.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.view.View;

final class ChatDismissClickListener implements View.OnClickListener
{
	
	final ChatFragment fragment;
	
	ChatDismissClickListener(ChatFragment pfragment)
	{
		fragment = pfragment;
	}
	
	@Override
	public final void onClick(View v)
	{
		
		// Assumes alertDialog is set; no null check is made here.
		fragment.alertDialog.dismiss();
		fragment.resetChatState();
		fragment.restartChat();

	}
	
}
