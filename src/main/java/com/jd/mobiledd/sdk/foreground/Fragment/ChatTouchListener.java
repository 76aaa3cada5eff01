/*
 * Touch listener that consumes move events so the view's own handling never sees them; down, up
 * and other actions return false and pass through.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.view.MotionEvent;
import android.view.View;

final class ChatTouchListener implements View.OnTouchListener
{
	
	final ChatFragment fragment;
	
	ChatTouchListener(ChatFragment pFragment)
	{
		fragment = pFragment;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			
			return true;
		}
		return false;
	}
	
}
