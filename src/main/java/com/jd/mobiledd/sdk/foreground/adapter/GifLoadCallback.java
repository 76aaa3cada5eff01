/*
 * Does the same hand-off as GifFileLoadCallback, but for a GIF identified by a path string. When
 * decoding finishes it posts ApplyGifRunnable to the UI thread, which reads the drawable through
 * holder.message.body and caches the frame under path.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.widget.ImageView;

import com.jd.mobiledd.sdk.gif.GifAnimationDrawable;

final class GifLoadCallback implements GifAnimationDrawable.OnFinishListener {
	final ImageView imageView;
	final String path;
	final ChatMessageAdapter adapter;
	final ChatMessageAdapter.ImageTag holder;
	
	GifLoadCallback(ChatMessageAdapter adapter, ChatMessageAdapter.ImageTag holder, ImageView imageView, String path) {
		this.adapter = adapter;
		this.holder = holder;
		this.imageView = imageView;
		this.path = path;
	}
	
	@Override
    public final void onFinished() {
        adapter.activity.runOnUiThread(new ApplyGifRunnable(this));
    }
}
