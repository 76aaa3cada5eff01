/*
 * Shows an inflated network-status layout by rendering it into a bitmap on each draw and painting
 * that bitmap. The inflated view is never added as a child, so the bitmap is the only way it
 * appears. Pressing on this view opens a system settings screen.
 */
package com.jd.mobiledd.sdk.foreground.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;

public class ViewByWatchConnectivity extends View {

	public ViewByWatchConnectivity(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	public ViewByWatchConnectivity(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public ViewByWatchConnectivity(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	private Context context;
	private View contentView;
	private TextView statusText;
	private ImageView iconView;
	private ImageView arrowView;

	/**
	 * Inflated with no parent, so contentView is not attached to the window and appears only
	 * through the bitmap drawn in onDraw.
	 */
	private void initViews() {
		contentView = LayoutInflater.from(context).inflate(R.layout.jd_dongdong_sdk_network_statu_layout, null);
		iconView = (ImageView)contentView.findViewById(R.id.tv_network_icon);
		statusText = (TextView)contentView.findViewById(R.id.tv_network_statu);
		arrowView = (ImageView)contentView.findViewById(R.id.tv_network_arrow);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Versions above API 10 open the general settings screen; older ones open the wireless
			// settings.
			if (android.os.Build.VERSION.SDK_INT > 10) {
				context.startActivity(new Intent(
						android.provider.Settings.ACTION_SETTINGS));
			} else {
				context.startActivity(new Intent(
						android.provider.Settings.ACTION_WIRELESS_SETTINGS));
			}
		}

		// The settings screen opens on ACTION_DOWN alone, and the event still goes on to View's
		// default handling.
		return super.onTouchEvent(event);
	}

	private Bitmap mCache;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View mContentView = contentView;
		measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		// The content is measured 10dp narrower than this view, with unbounded height, then laid
		// out over this view's full bounds, so its drawing cache has this view's size.
		mContentView
				.measure(
						View.MeasureSpec.makeMeasureSpec(
								getWidth() - DensityUtils.dpToPx(context, 10),
								View.MeasureSpec.EXACTLY),
						View.MeasureSpec
								.makeMeasureSpec(0,
										View.MeasureSpec.UNSPECIFIED));
		mContentView
				.layout(0, 0, getWidth(), getHeight());
		mContentView.setDrawingCacheEnabled(true);

		mContentView.buildDrawingCache();
		mCache = Bitmap.createBitmap(mContentView
				.getDrawingCache());
		mContentView.setDrawingCacheEnabled(false);
		mCache = mCache;
		if (mCache != null && !mCache.isRecycled()) {
			canvas.drawBitmap(mCache, 0, 0, null);
		}
	}


	public static final class DensityUtils {

		/**
		 * Convert DIP to pixels.
		 */
		public static int dpToPx(Context context, float dpf) {
			final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			// Adding 0.5 before truncating rounds to the nearest pixel: at density 2.75, 10dp
			// gives 27.5 + 0.5 = 28.
			return (int) (dpf * metrics.density + 0.5f);
		}
	}

}
