/*
 * Click handler that dismisses the alert dialog, then resets chat state and restarts the chat.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.view.View;

final class ChatResetClickListener implements View.OnClickListener
{
	
	final ChatFragment fragment;
	
	ChatResetClickListener(ChatFragment pfragment)
	{
		fragment = pfragment;
	}
	
	@Override
	public final void onClick(View v)
	{
		
		// Needs alertDialog to be non-null.
		fragment.alertDialog.dismiss();
		fragment.resetChatState();
		fragment.restartChat();
	}
	
}
