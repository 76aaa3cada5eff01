/*
 * Runs submitted Runnables one at a time, in order, on a lazily created single-thread executor
 * held by a process-wide singleton. HttpTaskRunner.execute submits each network request here.
 * clearInstance stops the worker and drops the singleton, so the next getInstance starts fresh.
 */
package com.jd.mobiledd.sdk.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Http任务执行者
 */
public class HttpTaskExecutor {

    private static HttpTaskExecutor mInstance = null;
    private ExecutorService mExecThreadTool = null;

    public static synchronized HttpTaskExecutor getInstance() {

        if (null == mInstance) {
            mInstance = new HttpTaskExecutor();
        }

        return mInstance;

    }

    public synchronized void clearInstance() {

        if (null != mExecThreadTool) {
            // shutdownNow interrupts the running task and discards queued ones. A running
            // HttpTaskRunner sees this through Thread.interrupted in its InterruptObject.
            mExecThreadTool.shutdownNow();
        }
        mExecThreadTool = null;
        mInstance = null;

    }

    /**
     * Runs the task on a single background thread; the executor is recreated
     * once if it rejects the task.
     */
    public synchronized void execute(Runnable command) {

        if (null == command) {
            throw new NullPointerException();
        }

        if (mExecThreadTool == null) {
            mExecThreadTool = Executors.newSingleThreadExecutor();
        }

        try {
            mExecThreadTool.execute(command);
        } catch (RejectedExecutionException rejected) {

            // A rejection, for example after the executor was shut down, gets one retry on a fresh
            // executor. A second rejection is thrown to the caller.
            mExecThreadTool = null;
            mExecThreadTool = Executors.newSingleThreadExecutor();
            try {
                mExecThreadTool.execute(command);
            } catch (RejectedExecutionException append) {
                throw append;
            }
        }
    }
}
