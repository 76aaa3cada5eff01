/*
 * Swallows every touch on the view it is set on by returning true, so the view's own click and
 * long-press handling never runs.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.MotionEvent;
import android.view.View;

final class NoOpTouchListener implements View.OnTouchListener {
	final ChatMessageAdapter adapter;
	
	NoOpTouchListener(ChatMessageAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		return true;
	}

}
