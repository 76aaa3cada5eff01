/*
 * Posted to the UI thread by ImageDownloadCallback.onFatalError after download state 3 is stored.
 * It swaps in the broken-image icon, shows the caption "error" and refreshes the list. It attaches
 * no retry listener, unlike the prompt shown for ordinary errors.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;

final class ShowErrorRunnable implements Runnable {
	final ImageView imageView;
	final TextView textView;
	final ImageDownloadCallback callback;
	
	ShowErrorRunnable(ImageDownloadCallback callback, ImageView imageView, TextView textView) {
		this.callback = callback;
		this.imageView = imageView;
		this.textView = textView;
	}
	
	@Override
	public final void run() {
        imageView.setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
        textView.setVisibility(View.VISIBLE);
        textView.setText("error");
        callback.adapter.notifyDataSetChanged();
    }
}
