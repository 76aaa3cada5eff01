package com.jd.mobiledd.sdk.foreground.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.http.protocol.TBitmapUploader;

/**
 * Upload listener for one image row. Every view change is posted through runOnUiThread, so these
 * callbacks need not arrive on the UI thread.
 */
final class UploadProgressCallback implements TBitmapUploader.ProgressListener
{
	long startTime;
	final TextView textView;
	final ImageView imageView;
	final FrameLayout layout;
	final String targetId;
	final String senderId;
	final ChatMessageAdapter adapter;
  
  UploadProgressCallback(ChatMessageAdapter adapter , TextView paramTextView, ImageView paramImageView, FrameLayout paramFrameLayout, String paramString1, String paramString2)
  {
	this.textView = paramTextView;
	this.imageView = paramImageView;
	this.layout = paramFrameLayout;
	this.targetId = paramString1;
	this.senderId = paramString2;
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
  public final void onUploadProgress(long paramLong1, long paramLong2)
  {
	  	// The percentage is truncated to an integer, so 1023 of 2048 bytes gives "49". It is
	  	// stored in adapter.title, so the posted runnable shows whatever value is latest when it
	  	// runs.
	  	adapter.title = String.valueOf(100L * paramLong1 / paramLong2);
	    adapter.activity.runOnUiThread(new ProgressUpdateRunnable(this));
  }

  @Override
  public final void onUploadFailed(String paramString)
  {
	  adapter.activity.runOnUiThread(new UploadFinishedRunnable(this, paramString));
  }

  @Override
  public final void onUploadSuccess(String paramString1, String paramString2, boolean paramBoolean)
  {
	// ImageUploadTask takes the two strings in swapped order: second first, then first.
	adapter.activity.runOnUiThread(new ImageUploadTask(this, paramString2, paramString1, paramBoolean));
  }
}
