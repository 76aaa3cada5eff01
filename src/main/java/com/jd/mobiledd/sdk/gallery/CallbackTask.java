/*
 * Posted through the loader's Handler, it passes a finished LoadTask's view, bitmap (possibly
 * null) and path to its callback.
 */
package com.jd.mobiledd.sdk.gallery;

final class CallbackTask implements Runnable {
    final LoadTask task;

    CallbackTask(LoadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.callback.onImageLoaded(
                this.task.imageView, this.task.bitmap, this.task.path);
    }
}
