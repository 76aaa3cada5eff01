package com.jd.mobiledd.sdk.foreground.adapter;

final class PhotoExitListener implements uk.co.senab.photoview.d.e{

	final ViewPagerAdapter adapter;
	
	/**
	 * 构造函数
	 * 保存父类实例
	 * @param adapter
	 */
	PhotoExitListener(ViewPagerAdapter adapter){
		this.adapter = adapter;
	}
	
	/**
	 * Finishes the adapter's activity whenever the photo view calls back.
	 */
	@Override
	public final void a() {
		adapter.activity.finish();
	}
}
