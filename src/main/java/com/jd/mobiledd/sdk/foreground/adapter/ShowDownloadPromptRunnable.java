/*
 * Posted to the UI thread by ImageDownloadCallback.onError. It clears the row's overlay and shows
 * the download icon with the caption "点击下载" (tap to download). It also makes the image tappable so
 * RetryDownloadClickListener can start the download again.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;

final class ShowDownloadPromptRunnable implements Runnable {
	final ImageView imageView;
	final TextView textView;
	final ImageDownloadCallback callback;
	
	ShowDownloadPromptRunnable(ImageDownloadCallback callback, ImageView imageView, TextView textView) {
		this.callback = callback;
		this.imageView = imageView;
		this.textView = textView;
	}
	
	@Override
	public final void run() {
        callback.holder.chatImageOverlay.setForeground(null);
        imageView.setImageResource(R.drawable.jd_dongdong_sdk_default_download_icon);
        textView.setVisibility(View.VISIBLE);
        textView.setText("点击下载");
        imageView.setOnClickListener(new RetryDownloadClickListener(this));
    }
}
