/*
 * Shows recently bought products, each row with a thumbnail, name and price. setItems and addItem
 * change the rows without redrawing, so callers end a batch with refresh. A thumbnail comes from
 * BitmapCache when present; otherwise a placeholder is shown and the image is requested from the
 * downloader.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.cache.BitmapCache;
import com.jd.mobiledd.sdk.cache.BitmapDownloader;
import com.jd.mobiledd.sdk.message.iep.receive.IepRecentBuy;

import java.util.ArrayList;

/**
 * Recently bought products, filled page by page: the first page replaces the rows, later pages
 * are added one product at a time, and refresh shows the result.
 */
public final class RecentBuyAdapter extends ItemListAdapter {

	private final BitmapDownloader imageLoader;

	public RecentBuyAdapter(Activity activity) {
		super(activity);
		layoutResId = R.layout.jd_dongdong_sdk_product_item;
		imageLoader = new BitmapDownloader(activity, new AdapterRefreshHandler(this));
	}

	/**
	 * Unlike setData, this does not call notifyDataSetChanged.
	 */
	public void setItems(ArrayList<?> products) {
		items.clear();
		items.addAll(products);
	}

	public void addItem(IepRecentBuy.Body product) {
		items.add(product);
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	protected ViewHolder createViewHolder() {
		return new ProductHolder();
	}

	private final class ProductHolder extends ViewHolder {
		ImageView thumbnail;
		TextView nameView;
		TextView priceView;
		ProgressBar progressBar;

		@Override
		public void bindViews(View view) {
			thumbnail = (ImageView) view.findViewById(R.id.jd_dongdong_sdk_thumbnail);
			nameView = (TextView) view.findViewById(R.id.jd_dongdong_sdk_name);
			priceView = (TextView) view.findViewById(R.id.jd_dongdong_sdk_price);
			progressBar = (ProgressBar) view.findViewById(R.id.jd_dongdong_sdk_progress);
		}

		@Override
		public void bindData(Object obj, int index) {
			IepRecentBuy.Body body = (IepRecentBuy.Body) obj;
			// The progress bar is hidden on every bind.
			progressBar.setVisibility(View.GONE);
			Bitmap bitmap = BitmapCache.getInstance().getBitmap(body.imgLocalPath);
			if (bitmap != null) {
				// Clearing the background drops a placeholder left by an earlier bind of this
				// recycled row.
				thumbnail.setBackgroundDrawable(null);
				thumbnail.setImageBitmap(bitmap);
			} else {
				// Clearing the bitmap stops a recycled row from showing the previous product's
				// image.
				thumbnail.setImageBitmap(null);
				thumbnail.setBackgroundResource(R.drawable.jd_dongdong_sdk_default_download_icon);
				// The cache is read by imgLocalPath, but the load is requested by imgurl, on each
				// bind while the cache misses.
				imageLoader.loadBitmap(body.imgurl);
			}
			nameView.setText(body.name);
			// The yen sign prefixes the price, so "59.00" shows as "¥59.00".
			priceView.setText("\u00a5" + body.price);
		}
	}
}
