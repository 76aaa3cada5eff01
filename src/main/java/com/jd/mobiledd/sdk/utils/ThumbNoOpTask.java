/*
 * Empty Runnable that ThumbImageCallback.onProgress posts to the UI thread, so progress reports
 * change no view.
 */
package com.jd.mobiledd.sdk.utils;

final class ThumbNoOpTask implements Runnable {
    final ThumbImageCallback thumbImageCallback;

    ThumbNoOpTask(ThumbImageCallback thumbImageCallback) {
        this.thumbImageCallback = thumbImageCallback;
    }

    @Override
    public final void run() {
        // NOOP
    }
}
