package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

final class EmptyLongClickListener implements View.OnLongClickListener {

	 EmptyLongClickListener(final ChatMessageAdapter2 adapter) {
		 this.adapter=adapter;
	}
	 final ChatMessageAdapter2 adapter;
	@Override
	public final boolean onLongClick(View arg0) {
		return false;
	}
	

}
