/*
 * Menu callback for the image preview's save option. Choosing item 0 starts a new thread running
 * ImageSaveTask for the stored ImageInfo, which keeps the save off the UI thread. A null ImageInfo
 * or any other item does nothing.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import com.jd.mobiledd.sdk.foreground.activity.ActivityImagePreview;
import com.jd.mobiledd.sdk.utils.ListDialog;

/**
 * 图片菜单选项的回调, 用于保存图片
 */
final class ImageSaveCallback implements ListDialog.OnItemSelectListener{
	final ViewPagerAdapter adapter;
	
	final ActivityImagePreview.ImageInfo imageInfo;
	
    /**
     * 构造函数
     * 
     * 保存父类实例, 并记录要保存的图片
     */
	ImageSaveCallback(ViewPagerAdapter adapter, ActivityImagePreview.ImageInfo imageInfo){
		this.adapter = adapter;
		this.imageInfo = imageInfo;
	}
	
	/**
	 * 0 ：保存图片
	 */
	@Override
	public final void onItemClick(final int position) {
		switch (position) {
			case 0:
				if (null != imageInfo) {
					new Thread(new ImageSaveTask(this)).start();
				}
				break;
			default:
				break;
		}
	}
}
