/*
 * Runs HTTP tasks asynchronously on a shared fixed-size thread pool, which is created on the first
 * execute call. If submitting a task throws, the pool is shut down and discarded, and the error is
 * reported through MobTrack. The task is then started on a standalone thread, and the next execute
 * builds a fresh pool. clearInstance shuts the pool down and drops the singleton.
 */
package com.jd.mobiledd.sdk.http.base;

import com.jd.mobiledd.sdk.monitor.MobTrack;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpTaskExecutor {
    /**
     * 固定线程池数量： cpu数量的两倍
     */
    public static int FIX_THREAD_POOL_COUNT = Runtime.getRuntime().availableProcessors() * 2;

    private ExecutorService mExecThreadTool;
    private static HttpTaskExecutor sInstance;

    private HttpTaskExecutor() {
    }

    public static HttpTaskExecutor getInstance() {
        if (sInstance == null) {
            synchronized (HttpTaskExecutor.class) {
                if (sInstance == null) {
                    sInstance = new HttpTaskExecutor();
                }
            }
        }
        return sInstance;
    }

    /**
     * shutdown, rather than shutdownNow, lets tasks that are already queued finish. This is an
     * instance method, but it also clears the static singleton.
     */
    public void clearInstance() {
        if (mExecThreadTool != null) {
            mExecThreadTool.shutdown();
        }
        mExecThreadTool = null;
        sInstance = null;
    }

    /**
     * 异步， 固定 FIX_THREAD_POOL_COUNT 个线程数执行任务 queue
     *
     * @param command
     */
    public void execute(Runnable command) {
        // A null task is rejected here, before any pool is created.
        if (command == null) {
            throw new NullPointerException();
        }

        if (this.mExecThreadTool == null) {
            synchronized (HttpTaskExecutor.class) {
                if (this.mExecThreadTool == null) {
                    // The factory names the pool threads HttpTaskRunner-0, HttpTaskRunner-1 and so
                    // on.
                    this.mExecThreadTool = Executors.newFixedThreadPool(FIX_THREAD_POOL_COUNT, threadFactory);
                }
            }
        }
        try {
            // 添加任务到线程队列
            this.mExecThreadTool.execute(command);
        } catch (Throwable e) {
            // The pool is held in a local variable so the same pool gets shut down even though the
            // field is cleared first.
            ExecutorService failedPool = this.mExecThreadTool;
            this.mExecThreadTool = null;
            if (failedPool != null) {
                failedPool.shutdown();
            }
            MobTrack.putTrack("HttpTaskExecutor.execute.", "", 2, e.toString(), "", 1);
            // 直接执行任务
            try {
                // This fallback thread is created directly, so it does not get a name from the
                // factory.
                new Thread(command).start();
            } catch (Throwable e1) {
                MobTrack.putTrack("HttpTaskExecutor.execute.", "", 2, e1.toString(), "", 1);
            }
        }
    }

    /**
     * Http 请求 任务的ThreadFactory
     */
    final ThreadFactory threadFactory = new WorkerThreadFactory("HttpTaskRunner");

    public class WorkerThreadFactory implements ThreadFactory {
        /**
         * One counter is shared by every pool built with this factory, so thread numbers keep
         * rising across rebuilt pools.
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
