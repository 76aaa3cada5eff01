/*
 * Runs on the UI thread and hands a finished downloader's views, smiley name and message body to
 * its callback's onImageReady.
 */
package com.jd.mobiledd.sdk.utils;

import android.widget.ImageView;
import android.widget.TextView;

final class ImageUpdater implements Runnable {
	final SmileyDownloader owner;

	ImageUpdater(SmileyDownloader owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.callback.onImageReady(this.owner.imageView, this.owner.textView, this.owner.smileyName, owner.body);
	}
}
