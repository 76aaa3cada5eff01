/*
 * Runs on the UI thread when an upload starts, posted by ImageUploadCallback, and sets the row's
 * progress text to 0%.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

final class ResetProgressRunnable implements Runnable{
	
	final ImageUploadCallback owner;
	
	/**
	 * 构造函数
	 * 保存该任务所属的上传回调
	 * @param owner
	 */
	ResetProgressRunnable(ImageUploadCallback owner){
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.progressView.setText("0%");
	}

}
