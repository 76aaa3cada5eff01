/*
 * UI-thread Runnable posted on each upload progress event; it shows the adapter's chatTitle
 * followed by a percent sign, e.g. 25%.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

final class UpdateProgressRunnable implements Runnable{
	final ImageUploadCallback owner;
	
	/**
	 * 构造函数
	 * 保存该任务所属的上传回调
	 * @param owner
	 */
	UpdateProgressRunnable(ImageUploadCallback owner){
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.progressView.setText(owner.adapter.chatTitle + "%");
	}

}
