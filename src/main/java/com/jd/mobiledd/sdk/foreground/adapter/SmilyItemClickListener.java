package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

/**
 * Shared by the cells of one smiley page. A tap reports the cell's place on the page, with the
 * page's data, to the page adapter's listener; the last place is the delete key.
 */
final class SmilyItemClickListener implements View.OnClickListener {
	final SmilyPageAdapter adapter;
	final List<Map<String, ?>> data;

	SmilyItemClickListener(SmilyPageAdapter adapter, List<Map<String, ?>> data) {
		this.adapter = adapter;
		this.data = data;
	}

	@Override
	public final void onClick(View v) {
		if (adapter.listener != null) {
			int position = ((ViewGroup) v.getParent()).indexOfChild(v);
			adapter.listener.onSmilyAction(position, data);
		}
	}
}
