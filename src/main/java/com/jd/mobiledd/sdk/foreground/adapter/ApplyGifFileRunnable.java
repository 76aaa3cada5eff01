/*
 * Runs on the UI thread, posted there by GifFileLoadCallback, and applies a finished GIF to its
 * image view. It makes the view visible, sets the body's drawable, asks the drawable to become
 * visible and restart, and caches the current frame in MemoryCache under the GIF file's absolute
 * path.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.utils.MemoryCache;

final class ApplyGifFileRunnable implements Runnable {
	final GifFileLoadCallback parent;
	
	ApplyGifFileRunnable(GifFileLoadCallback parent) {
		this.parent = parent;
	}
	
	@Override
	public final void run() {
        if (parent.body.gif_drawable != null) {
            parent.imageView.setVisibility(View.VISIBLE);
            parent.imageView.setImageDrawable(parent.body.gif_drawable);
            parent.body.gif_drawable.setVisible(true, true);
            if (parent.file.getAbsolutePath() != null && parent.body.gif_drawable.getCurrentFrame() != null) {
                MemoryCache.putBitmap(parent.file.getAbsolutePath(), parent.body.gif_drawable.getCurrentFrame());
            }
        }
    }
}
