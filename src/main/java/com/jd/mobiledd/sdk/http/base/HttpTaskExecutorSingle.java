/*
 * Runs tasks one at a time, in submission order, on a single worker thread that is created on the
 * first execute call. If the executor rejects a task, a new single-thread executor replaces it and
 * the task is submitted once more. A second rejection is thrown to the caller. Unlike
 * HttpTaskExecutor, clearInstance uses shutdownNow, which interrupts the running task and drops
 * queued ones.
 */
package com.jd.mobiledd.sdk.http.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

public class HttpTaskExecutorSingle {
    private ExecutorService mExecThreadTool;
    private static HttpTaskExecutorSingle sInstance;
    /**
     * Field initializers run in textual order, so TAG is already set when threadFactory is built
     * further down. Threads are therefore named HttpTaskExecutorSingle-0, HttpTaskExecutorSingle-1
     * and so on.
     */
    private String TAG = HttpTaskExecutorSingle.class.getSimpleName();
    private HttpTaskExecutorSingle() {
    }

    public static HttpTaskExecutorSingle getInstance() {
        if (sInstance == null) {
            synchronized (HttpTaskExecutorSingle.class) {
                if (sInstance == null) {
                    sInstance = new HttpTaskExecutorSingle();
                }
            }
        }
        return sInstance;
    }

    public void clearInstance(){
        if (mExecThreadTool != null) {
            // shutdownNow returns the tasks that never started, and they are discarded here.
            mExecThreadTool.shutdownNow();
        }
        mExecThreadTool = null;
        sInstance = null;
    }

    /**
     * 异步， 单线程按顺序执行任务 queue
     *
     * @param command
     */
    public void execute(Runnable command) {

        if (command == null) {
            throw new NullPointerException();
        }
        if (this.mExecThreadTool == null) {
            synchronized (HttpTaskExecutorSingle.class) {
                if (this.mExecThreadTool == null) {
                    this.mExecThreadTool = Executors.newSingleThreadExecutor(threadFactory);
                }
            }
        }
        try {
            // 添加任务到线程队列
            this.mExecThreadTool.execute(command);
        } catch (RejectedExecutionException e) {
            // 任务被拒绝时重建线程池后重试
            this.mExecThreadTool = null;
            // The rejected executor is replaced without being shut down. Ordering holds only
            // within one executor, so tasks queued in the old one are not ordered against new
            // ones.
            this.mExecThreadTool = Executors.newSingleThreadExecutor(threadFactory);
            try {
                this.mExecThreadTool.execute(command);
            } catch (RejectedExecutionException e1) {
                // The second rejection propagates to the caller, so execute can throw
                // RejectedExecutionException.
                throw e1;
            }
        }
    }

    /**
     * Http 请求 任务的ThreadFactory
     */
    final ThreadFactory threadFactory = new WorkerThreadFactory(TAG);

    public class WorkerThreadFactory implements ThreadFactory {
        /**
         * The same factory is reused when the executor is rebuilt, so the counter keeps climbing.
         * For example, the first rebuild gets thread -1, not -0.
         */
        private int count = 0;
        private String prefix = "";

        public WorkerThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, prefix + "-" + (count++));
        }
    }
}
