/*
 * Dialog key listener that stops the back key from dismissing the dialog.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ChatDialogKeyListener implements DialogInterface.OnKeyListener
{
	final ChatFragment fragment;
	
	ChatDialogKeyListener(ChatFragment pfragment)
	{
		fragment = pfragment;
	}
	
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event)
	{
		// Back on key-down is consumed with true; key-up and every other key return false and keep
		// default handling.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
			return true;
		else
			return false;
	}
}
