/*
 * Lists SmileyInfo entries. The base ItemListAdapter is given the download smiley row layout here
 * and gets a SmileyViewHolder for each row through createViewHolder. The holder looks up the icon,
 * title and subtitle views in bindViews and fills them from a SmileyInfo in bindData, so bindViews
 * must run before bindData.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.smiley.SmileyInfo;

public final class SmileyListAdapter extends ItemListAdapter {
	private Context context;
	
	public SmileyListAdapter(Activity context) throws IllegalStateException {
        super(context);
        this.layoutResId = R.layout.jd_dongdong_sdk_download_smiley_list;
        this.context = context;
    }

	@Override
	protected final ViewHolder createViewHolder() {
		return new SmileyViewHolder();
	}
	
	final class SmileyViewHolder extends ViewHolder {
		ImageView imageView;
		TextView titleView;
		TextView subtitleView;
		
		@Override
		public final void bindViews(View view) {
			// A null view returns early and leaves all three fields null.
			if (view == null) return;
			imageView = (ImageView) view.findViewById(R.id.jd_dongdong_sdk_download_smiley_image);
			titleView = (TextView) view.findViewById(R.id.jd_dongdong_sdk_download_smiley_text);
			subtitleView = (TextView) view.findViewById(R.id.jd_dongdong_sdk_download_smiley_text2);
		}
		
		@Override
		public final void bindData(Object data, int index) {
			// Null data or data that is not a SmileyInfo leaves the row as it was.
			if (data == null) return;
			if (!(data instanceof SmileyInfo)) return;
			SmileyInfo smileyInfo = (SmileyInfo)data;
			// The icon is set as the view's background, not as its image content.
			imageView.setBackgroundResource(smileyInfo.iconResId);
			titleView.setText(smileyInfo.name);
			subtitleView.setOnClickListener(new SmileyItemClickListener(this));
		}
	}
}
