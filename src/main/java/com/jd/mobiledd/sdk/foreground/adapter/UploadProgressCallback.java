/*
 * Receives upload events and hands each one to the UI through the activity's runOnUiThread, using
 * a small runnable that reads this object's views. Start resets the label. Progress writes a
 * percentage into the adapter's title field and then posts the update. Failure posts
 * UploadFinishedRunnable, and success posts ImageUploadTask with the returned path. Because title
 * is adapter state, the label shows whichever value was written last.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.http.protocol.TBitmapUploader;

final class UploadProgressCallback implements TBitmapUploader.ProgressListener
{
	/**
	 * Set to the current time in milliseconds when the upload starts; 0 until then.
	 */
	long startTime;
	final TextView textView;
	final ImageView imageView;
	final FrameLayout layout;
	final String targetId;
	final String senderId;
	final ChatMessageAdapter adapter;
  
  UploadProgressCallback(ChatMessageAdapter adapter , TextView textView, ImageView imageView, FrameLayout layout, String targetId, String senderId)
  {
	this.textView = textView;
	this.imageView = imageView;
	this.layout = layout;
	this.targetId = targetId;
	this.senderId = senderId;
    this.startTime = 0L;
    this.adapter = adapter;
  }

  @Override
  public final void onUploadStart()
  {
	 this.startTime = System.currentTimeMillis();
	 adapter.activity.runOnUiThread(new ProgressResetRunnable(this));
  }

  @Override
  public final void onUploadProgress(long uploaded, long size)
  {
	  	// Integer math with the multiply first: 512 of 2048 bytes gives 51200 / 2048 = 25. A size
	  	// of 0 throws ArithmeticException.
	  	adapter.title = String.valueOf(100L * uploaded / size);
	    adapter.activity.runOnUiThread(new ProgressUpdateRunnable(this));
  }

  @Override
  public final void onUploadFailed(String filePath)
  {
	  adapter.activity.runOnUiThread(new UploadFinishedRunnable(this, filePath));
  }

  @Override
  public final void onUploadSuccess(String filePath, String returnPath, boolean isCompress)
  {
	adapter.activity.runOnUiThread(new ImageUploadTask(this, returnPath, filePath, isCompress));
  }
}
