package com.jd.mobiledd.sdk.foreground.Fragment;

import android.view.View;

final class ChatInputFocusListener implements View.OnFocusChangeListener
{
	final ChatFragment fragment;
	
	ChatInputFocusListener(ChatFragment pfragment)
	{
		fragment = pfragment;
	}
	
	@Override
	public final void onFocusChange(View v, boolean hasFocus)
	{
		// Gaining focus closes open panels and scrolls to the newest message. Losing focus shows
		// the more button again.
		if (hasFocus)
		{
			fragment.hidePanels();
			fragment.scrollToBottom();
		} else
		{
			fragment.moreButton.setVisibility(View.VISIBLE);

		}
	}
}
