/*
 * Posted to the UI thread by GifLoadCallback, it puts the message's decoded GIF drawable into the
 * image view and asks it to become visible and restart. It then caches the current frame under the
 * given path. Unlike ApplyGifFileRunnable, it does not change the view's visibility.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import com.jd.mobiledd.sdk.utils.MemoryCache;

final class ApplyGifRunnable implements Runnable {
	final GifLoadCallback parent;
	
	ApplyGifRunnable(GifLoadCallback parent) {
		this.parent = parent;
	}
	
	@Override
	public final void run() {
        if (parent.holder.message.body.gif_drawable != null) {
            parent.imageView.setImageDrawable(parent.holder.message.body.gif_drawable);
            parent.holder.message.body.gif_drawable.setVisible(true, true);
            if (parent.path != null && parent.holder.message.body.gif_drawable.getCurrentFrame() != null) {
                MemoryCache.putBitmap(parent.path, parent.holder.message.body.gif_drawable.getCurrentFrame());
            }
        }
    }
}
