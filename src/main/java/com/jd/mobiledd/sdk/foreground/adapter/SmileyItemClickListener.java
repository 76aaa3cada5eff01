/*
 * Set on each smiley row's subtitle by SmileyViewHolder.bindData; onClick has no body, so a tap
 * changes nothing.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

final class SmileyItemClickListener implements View.OnClickListener {
	final SmileyListAdapter.SmileyViewHolder holder;
	
	SmileyItemClickListener(SmileyListAdapter.SmileyViewHolder holder) {
		this.holder = holder;
	}
	
	@Override
	public final void onClick(View v) {
	}
}
