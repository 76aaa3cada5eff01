/*
 * Listens for a GIF decode to finish, then posts ApplyGifFileRunnable to the adapter's activity
 * with runOnUiThread so its view changes happen on the UI thread. The body, view and file are kept
 * only for that runnable to read.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.widget.ImageView;

import com.jd.mobiledd.sdk.gif.GifAnimationDrawable;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;

import java.io.File;

final class GifFileLoadCallback implements GifAnimationDrawable.OnFinishListener {
	final TcpUpAsk.Body body;
	final ImageView imageView;
	final File file;
	final ChatMessageAdapter adapter;
	
	GifFileLoadCallback(ChatMessageAdapter adapter, TcpUpAsk.Body body, ImageView imageView, File file) {
		this.adapter = adapter;
		this.body = body;
		this.imageView = imageView;
		this.file = file;
	}
	
	@Override
    public final void onFinished() {
        adapter.activity.runOnUiThread(new ApplyGifFileRunnable(this));
    }
}
