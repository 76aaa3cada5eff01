/*
 * Dialog key listener that consumes the back key so it does not close the dialog.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ChatCancelKeyListener implements DialogInterface.OnKeyListener
{
	
	final ChatFragment fragment;
	
	ChatCancelKeyListener(ChatFragment pfragment)
	{
		fragment = pfragment;
	}
	
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event)
	{
		// Returns true only for back on key-down; key-up and all other keys return false and go to
		// default handling.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
			return true;
		else
			return false;
	}
}
