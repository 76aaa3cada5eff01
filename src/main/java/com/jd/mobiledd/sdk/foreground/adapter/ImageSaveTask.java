/*
 * Saves a preview image on the background thread that ImageSaveCallback starts. It uses the
 * ImageInfo's local path when one exists, or else a path that extractHtmlUrl derives from the
 * image URL, so only one of the two fields is assigned per run. requestSaveImage does the save,
 * and a success or failure toast is posted to the activity's UI thread.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.utils.ChatTextUtils;

final class ImageSaveTask implements Runnable{
	final ImageSaveCallback owner;
	
	/**
	 * 构造函数
	 * 保存该任务所属的回调
	 * @param owner
	 */
	ImageSaveTask(ImageSaveCallback owner){
		this.owner = owner;
	}
	
	String localPath;
	String downloadedPath;

	@Override
	public final void run() {
		if (TextUtils.isEmpty(owner.imageInfo.getLocalPath())) {
			downloadedPath  = ChatTextUtils.extractHtmlUrl(owner.adapter.activity, owner.imageInfo.getUrl());
		} else {
			localPath = owner.imageInfo.getLocalPath();
		}
		// An exception here shows the failure toast.
		try {
			if (ViewPagerAdapter.requestSaveImage(owner.adapter, downloadedPath, localPath)) {
				// Toasts go through runOnUiThread because this code runs on a worker thread; a
				// null activity skips the toast.
				if (owner.adapter.activity != null) {
					owner.adapter.activity.runOnUiThread(new SaveSuccessToast(this));
				}
			} else {
				if (owner.adapter.activity != null) {
					owner.adapter.activity.runOnUiThread(new SaveFailToast(this));
				}
			}
		} catch (Exception e) {
			if (owner.adapter.activity != null) {
				owner.adapter.activity.runOnUiThread(new SaveFailToast(this));
			}
		}
	}
}
