package com.jd.mobiledd.sdk.utils;

/**
 * Runs a task on a new thread of its own, off the UI thread. The update check prepares a Looper
 * on that thread, so a thread is never reused.
 */
final class BackgroundHandler {

    static void run(Runnable task) {
        new Thread(task, "BackgroundHandler").start();
    }
}
