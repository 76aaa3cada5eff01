package com.jd.mobiledd.sdk.foreground.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.cache.BitmapCache;
import com.jd.mobiledd.sdk.cache.BitmapDownloader;
import com.jd.mobiledd.sdk.message.iep.receive.IepOrderList;

import java.util.ArrayList;

/**
 * Order rows of the order list fragment. A thumbnail missing from the bitmap cache is downloaded,
 * and AdapterRefreshHandler redraws the list when it arrives.
 */
public final class OrderListAdapter2 extends ItemListAdapter {

	private final BitmapDownloader imageLoader;

	public OrderListAdapter2(Activity activity) {
		super(activity);
		layoutResId = R.layout.jd_dongdong_sdk_my_order_item;
		imageLoader = new BitmapDownloader(activity, new AdapterRefreshHandler(this));
	}

	/**
	 * Replaces the rows; notifyOrdersChanged shows them.
	 */
	public void setOrders(ArrayList<?> orders) {
		items.clear();
		items.addAll(orders);
	}

	public void notifyOrdersChanged() {
		notifyDataSetChanged();
	}

	@Override
	protected ViewHolder createViewHolder() {
		return new OrderHolder();
	}

	private final class OrderHolder extends ViewHolder {
		ImageView thumbnail;
		TextView idView;
		TextView priceView;
		TextView timeView;

		@Override
		public void bindViews(View view) {
			thumbnail = (ImageView) view.findViewById(R.id.jd_dongdong_sdk_order_iv);
			idView = (TextView) view.findViewById(R.id.jd_dongdong_sdk_order_id);
			priceView = (TextView) view.findViewById(R.id.jd_dongdong_sdk_order_price);
			timeView = (TextView) view.findViewById(R.id.jd_dongdong_sdk_order_time);
		}

		@Override
		public void bindData(Object obj, int index) {
			IepOrderList.Body body = (IepOrderList.Body) obj;
			Bitmap bitmap = BitmapCache.getInstance().getBitmap(body.imgLocalPath);
			if (bitmap != null) {
				thumbnail.setBackgroundDrawable(null);
				thumbnail.setImageBitmap(bitmap);
			} else {
				thumbnail.setImageBitmap(null);
				thumbnail.setBackgroundResource(R.drawable.jd_dongdong_sdk_default_download_icon);
				imageLoader.loadBitmap(body.img);
			}
			idView.setText(body.orderid);
			priceView.setText("\u00a5" + body.orderprice);
			timeView.setText(body.time);
		}
	}
}
