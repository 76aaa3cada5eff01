/*
 * Shows a list of ImageBucket items, one row each, displaying only the bucket's name. The base
 * adapter calls createItemView to inflate a row and createViewHolder to get the holder that binds
 * it.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.util.album.ImageBucket;

/**
 * ClassName: PopupMenuAdapter <br/>
 * Description: 选择图片时弹出的菜单的数据适配器 <br/>
 */
public class PopupMenuAdapter extends BaseListAdapter2 {
	
	private static final String TAG = PopupMenuAdapter.class.getSimpleName();
	
	public PopupMenuAdapter(Activity activity) {
		super(activity);
	}

	@Override
	protected final View createItemView(ViewGroup parent){
		return inflater.inflate(R.layout.jd_dongdong_sdk_item_pop_window_menu, parent, false);
	}

	@Override
	protected final BaseViewHolder createViewHolder() {
		return new PopupMenuViewHolder();
	}

	private final class PopupMenuViewHolder extends BaseViewHolder {
		TextView titleText;

		@Override
		public final void bindViews(View rootView) {
			titleText = (TextView) rootView.findViewById(R.id.item_pop_window_menu_description_title);
		}

		@Override
		public final void bindData(Object data, int position) {
			// Every entry in items must be an ImageBucket, or this cast throws.
			ImageBucket bucket = (ImageBucket) items.get(position);

			titleText.setText(bucket.getName());
		}
	}
}
