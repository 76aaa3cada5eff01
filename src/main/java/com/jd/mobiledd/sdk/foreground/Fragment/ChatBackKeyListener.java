/*
 * Dialog key listener that swallows the back key so it cannot dismiss the dialog.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ChatBackKeyListener implements DialogInterface.OnKeyListener
{
	
	final ChatFragment fragment;
	
	ChatBackKeyListener(ChatFragment pfragment)
	{
		fragment = pfragment;
	}
	
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event)
	{
		// Only the down event is consumed; key-up and every other key return false and keep
		// default handling.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
			return true;
		else
			return false;
	}
}
