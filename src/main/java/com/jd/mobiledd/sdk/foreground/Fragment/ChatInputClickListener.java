/*
 * Tapping the input field closes any open panels and scrolls the chat to its newest message.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.view.View;

final class ChatInputClickListener implements View.OnClickListener
{
	final ChatFragment fragment;
	
	ChatInputClickListener(ChatFragment pfragment)
	{
		fragment = pfragment;
	}
	
	@Override
	public final void onClick(View v)
	{
		fragment.hidePanels();
		fragment.scrollToBottom();
	}
}
