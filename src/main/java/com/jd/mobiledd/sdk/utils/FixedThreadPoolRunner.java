/*
 * Runs submitted tasks on a lazily created pool of three threads; further tasks wait in the queue
 * until a thread is free.
 */
package com.jd.mobiledd.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class FixedThreadPoolRunner {
    /**
     * Holds only the Future of the most recent submission; each call overwrites it.
     */
    public static Future<?> lastFuture = null;

    private static ExecutorService pool = null;

    /**
     * 提交任务到固定大小的线程池.<br/>
     * 最多三个线程在执行，其他任务在此排队.
     */
    public static void submitTask(Runnable task) {
        // 线程池未创建时先创建
        if (null == pool) {
            pool = Executors.newFixedThreadPool(3);
        }

        // 添加任务到队列
        lastFuture = pool.submit(task);
    }
}
