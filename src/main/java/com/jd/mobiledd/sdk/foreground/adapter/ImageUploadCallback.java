/*
 * Progress listener for one image upload from a chat row, holding the row's progress text, image,
 * frame and the two accounts. Each callback posts a Runnable to the UI thread through the
 * adapter's activity. Start resets the text to 0%, and progress writes a percentage into the
 * adapter's shared chatTitle for UpdateProgressRunnable to show. Failure posts
 * UploadSuccessRunnable and success posts ImageMessageSendRunnable.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.http.protocol.TBitmapUploader;

/**
 * 图片上传回调
 */
final class ImageUploadCallback implements TBitmapUploader.ProgressListener{
	final ChatEditMessageAdapter adapter;
	
	final TextView progressView;
	
	final ImageView imageView;
	
	final FrameLayout layout;
	
	final String fromAccount;
	
	final String toAccount;
	
	long startTime;

	ImageUploadCallback(ChatEditMessageAdapter adapter, TextView txtProgressTitle, ImageView ivImageView, FrameLayout flImageWrap, String facc, String tacc){
		this.adapter = adapter;
		this.progressView = txtProgressTitle;
		this.imageView = ivImageView;
		this.layout = flImageWrap;
		this.fromAccount = facc;
		this.toAccount = tacc;
		this.startTime = 0L;
	}
	
	/**
	 * 图片上传开始
	 * 显示进度为0
	 */
	@Override
	public final void onUploadStart() {
		startTime = System.currentTimeMillis();
		adapter.activity.runOnUiThread(new ResetProgressRunnable(this));
	}

	/**
	 * 图片上传进度广播
	 * 更新当前进度
	 */
	@Override
	public final void onUploadProgress(long uploaded, long size) {
		// Integer percentage, e.g. 512 of 2048 bytes gives 51200 / 2048 = 25; size must be
		// non-zero for the long division. chatTitle belongs to the adapter, so the posted runnable
		// shows whatever value it holds when it runs.
		adapter.chatTitle = String.valueOf(uploaded * 100L / size);
		adapter.activity.runOnUiThread(new UpdateProgressRunnable(this));
	}

	/**
	 * 图片上传失败回调
	 * 隐藏进度并更新消息的发送状态
	 */
	@Override
	public final void onUploadFailed(String localPath) {
		// This path hides the progress and records send state 2 for the image without sending
		// anything.
		adapter.activity.runOnUiThread(new UploadSuccessRunnable(this, localPath));
	}

	/**
	 * 图片上传成功回调
	 * 更新消息的发送状态, 并以图片URL发送一个TCP UP ASK
	 */
	@Override
	public final void onUploadSuccess(String filePath, String returnPath, 
			boolean isCompress) {
		adapter.activity.runOnUiThread(new ImageMessageSendRunnable(this, returnPath, filePath, 
				isCompress));
	}
	
}
