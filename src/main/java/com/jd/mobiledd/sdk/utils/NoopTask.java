/*
 * Runnable whose run does nothing; it only keeps a reference to the listener that posted it.
 */
package com.jd.mobiledd.sdk.utils;

final class NoopTask implements Runnable {
    final ImageLoadListener owner;

    NoopTask(ImageLoadListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
    	// do nothing now
    }
}
