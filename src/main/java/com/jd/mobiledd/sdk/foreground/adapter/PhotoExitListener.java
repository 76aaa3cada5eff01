/*
 * Tap listener for a PhotoView image: any tap on the view finishes the adapter's activity, closing
 * the preview wherever the tap lands.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

import uk.co.senab.photoview.PhotoViewAttacher;

final class PhotoExitListener implements PhotoViewAttacher.OnViewTapListener {

	final ViewPagerAdapter adapter;
	
	/**
	 * 构造函数
	 * 保存父类实例
	 * @param adapter
	 */
	PhotoExitListener(ViewPagerAdapter adapter){
		this.adapter = adapter;
	}
	
	@Override
	public final void onViewTap(View view, float x, float y) {
		adapter.activity.finish();
	}
}
