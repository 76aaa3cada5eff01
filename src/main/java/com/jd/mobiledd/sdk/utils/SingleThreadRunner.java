/*
 * Runs submitted tasks one at a time, in submission order, on a lazily created single-thread
 * executor, and keeps the Future of the latest submission in lastFuture.
 */
package com.jd.mobiledd.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 使用单线程线程池逐个执行任务.
 */
public final class SingleThreadRunner {
    public static Future<?> lastFuture = null;

    private static ExecutorService executor = null;

    /**
     * 提交任务到单线程线程池.<br/>
     * 
     * @param task
     *            线程任务
     */
    public static void submitTask(Runnable task) {
        // 线程池未创建时先创建
    	if (null == executor) {
            executor = Executors.newSingleThreadExecutor();
        } 
    	
    	// A null task makes submit throw NullPointerException; SingleThreadRunnerB ignores null
    	// instead.
    	lastFuture = executor.submit(task);
    }
}
