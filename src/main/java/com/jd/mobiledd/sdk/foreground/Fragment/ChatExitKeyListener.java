/*
 * Dialog key listener that swallows the back key so the dialog stays open.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ChatExitKeyListener implements DialogInterface.OnKeyListener
{
	
	final ChatFragment fragment;
	
	ChatExitKeyListener(ChatFragment pfragment)
	{
		fragment = pfragment;
	}
	
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event)
	{
		// Only back on key-down is consumed; key-up and other keys return false and are handled as
		// usual.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
			return true;
		else
			return false;
	}
}
