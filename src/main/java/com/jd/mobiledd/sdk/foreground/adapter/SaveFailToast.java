/*
 * UI-thread Runnable posted by ImageSaveTask when a save fails or throws; it shows a short failure
 * toast on the adapter's activity.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.widget.Toast;

final class SaveFailToast implements Runnable{
	
	final ImageSaveTask task;
	
	/**
	 * 构造函数
	 * 保存所属的保存任务
	 * @param task
	 */
	SaveFailToast(ImageSaveTask task){
		this.task = task;
	}
	
	@Override
	public final void run() {
		Toast.makeText(task.owner.adapter.activity, "图片保存失败，请重新尝试", Toast.LENGTH_SHORT)
		.show();
	}

}
