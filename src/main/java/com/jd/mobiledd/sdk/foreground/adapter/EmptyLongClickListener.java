/*
 * Long-click listener that always returns false, so the long press is reported as not handled.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

final class EmptyLongClickListener implements View.OnLongClickListener {

	 EmptyLongClickListener(final ChatEditMessageAdapter adapter) {
		 this.adapter=adapter;
	}
	 final ChatEditMessageAdapter adapter;
	@Override
	public final boolean onLongClick(View arg0) {
		return false;
	}
	

}
