/*
 * Does nothing when run; ProgressImageCallback.onProgress posts it, so progress reports change no
 * view.
 */
package com.jd.mobiledd.sdk.utils;

final class NoOpTask implements Runnable {
    final ProgressImageCallback progressImageCallback;

    NoOpTask(ProgressImageCallback progressImageCallback) {
        this.progressImageCallback = progressImageCallback;
    }

    @Override
    public final void run() {
        // NOOP
    }
}
