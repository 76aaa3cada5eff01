/*
 * Runs submitted tasks on one lazily created fixed-size thread pool held by a process-wide
 * singleton. The pool has twice the available processors and names its threads HttpTaskRunner-0,
 * HttpTaskRunner-1 and so on. If handing a task to the pool throws, the pool reference is dropped
 * and the task starts on a new plain thread.
 */
package com.jd.mobiledd.sdk.http.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 任务队列
 *
 */
public class MobTrackTaskExecutor {
    // 获取当前系统的CPU 数目
    public static int FIX_THREAD_POOL_COUNT = Runtime.getRuntime().availableProcessors() * 2;
    private static MobTrackTaskExecutor sInstance;

    public static MobTrackTaskExecutor getInstance() {
        if (sInstance == null) {
            synchronized (MobTrackTaskExecutor.class) {
                if (sInstance == null) {
                    sInstance = new MobTrackTaskExecutor();
                }
            }
        }
        return sInstance;
    }

    final ThreadFactory threadFactory = new WorkerThreadFactory("HttpTaskRunner");

    public class WorkerThreadFactory implements ThreadFactory {
        private int count = 0;
        private String prefix = "";

        public WorkerThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Numbers threads per factory, starting at 0.
            return new Thread(r, prefix + "-" + (count++));
        }
    }

    private MobTrackTaskExecutor() {
    }

    /**
     * shutdown lets queued tasks finish but accepts no new ones; the next getInstance builds a
     * fresh executor.
     */
    public void clearInstance() {
        if (mExecThreadTool != null) {
            mExecThreadTool.shutdown();
        }
        mExecThreadTool = null;
        sInstance = null;
    }

    private ExecutorService mExecThreadTool;

    /**
     * 启动任务
     */
    public void execute(Runnable task) {
        if (task == null) {
            throw new NullPointerException();
        }
        if (mExecThreadTool == null) {
            synchronized (MobTrackTaskExecutor.class) {
                if (mExecThreadTool == null) {
                    // Sized from FIX_THREAD_POOL_COUNT at creation, e.g. 4 cores give 8 threads;
                    // later changes to that field affect only pools created afterwards.
                    mExecThreadTool = Executors.newFixedThreadPool(FIX_THREAD_POOL_COUNT, threadFactory);
                }
            }
        }
        try {
            mExecThreadTool.execute(task);
        } catch (Throwable e) {
            // A failed submission, such as rejection after shutdown, drops the pool so the next
            // call creates a new one; this task still runs on its own thread, and a failure to
            // start it is swallowed.
            mExecThreadTool = null;
            try {
                new Thread(task).start();
            } catch (Throwable t) {
            }
        }
    }

}
