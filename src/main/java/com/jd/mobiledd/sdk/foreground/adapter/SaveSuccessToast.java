/*
 * UI-thread Runnable posted by ImageSaveTask after requestSaveImage reports success; it shows a
 * short success toast on the adapter's activity.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.widget.Toast;

final class SaveSuccessToast implements Runnable{

	final ImageSaveTask task;
	
	/**
	 * 构造函数
	 * 保存所属的保存任务
	 * @param task
	 */
	SaveSuccessToast(ImageSaveTask task){
		this.task = task;
	}
	
	@Override
	public final void run() {
		Toast.makeText(task.owner.adapter.activity, "保存成功！", Toast.LENGTH_SHORT).show();
	}

}
