/*
 * Long-press listener that opens the save menu for the pager's currentInfo; returning false
 * reports the long press as not consumed.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

/**
 * 图片长按事件, 弹出菜单
 */
final class ImageSaveLongClickListener implements View.OnLongClickListener{
	final ViewPagerAdapter adapter;
	
    /**
     * 构造函数
     * 
     * 保存父类实例
     */
	ImageSaveLongClickListener(ViewPagerAdapter adapter){
		this.adapter = adapter;
	}

	@Override
	public final boolean onLongClick(final View v) {
		ViewPagerAdapter.showSaveDialog(adapter, adapter.currentInfo);
		return false;
	}

}
