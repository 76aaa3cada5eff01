/*
 * Keeps exactly one of the more and send buttons visible, depending on whether the input field
 * holds text.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class ChatInputTextWatcher implements TextWatcher
{
	final ChatFragment fragment;
	
	ChatInputTextWatcher(ChatFragment pfragment)
	{
		fragment = pfragment;
	}
	
	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count)
	{
		
		// Reads the field itself rather than s; an empty field shows more and hides send.
		if (fragment.inputEdit.getText().length() == 0)
		{
			fragment.moreButton.setVisibility(View.VISIBLE);
			fragment.sendButton.setVisibility(View.GONE);
		} else
		{
			fragment.moreButton.setVisibility(View.GONE);
			fragment.sendButton.setVisibility(View.VISIBLE);

		}

	}
	
	/**
	 * The before and after callbacks do nothing; all work happens in onTextChanged.
	 */
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{
		
	}
	
	@Override
	public final void afterTextChanged(Editable s)
	{
		
	}
}
