package com.jd.mobiledd.sdk.foreground.Fragment;

import android.view.View;
import android.widget.TextView;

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
		// the more button again when the field holds no text.
		if (hasFocus)
		{
			fragment.hidePanels();
			fragment.scrollToBottom();
		} else
		{
			if (!(v instanceof TextView) || ((TextView) v).length() == 0)
			{
				fragment.moreButton.setVisibility(View.VISIBLE);
			}

		}
	}
}
