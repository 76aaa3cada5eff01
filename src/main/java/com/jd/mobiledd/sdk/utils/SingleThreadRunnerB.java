/*
 * Works like SingleThreadRunner: tasks run one at a time in FIFO order. It has its own executor,
 * so tasks here never wait behind tasks submitted there.
 */
package com.jd.mobiledd.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 使用单线程线程池逐个执行任务.
 */
public final class SingleThreadRunnerB {
    public static Future<?> lastFuture = null;

    private static ExecutorService executor = null;

    /**
     * 提交任务到单线程线程池，任务为null时忽略.<br/>
     * 
     * @param task
     *            线程任务
     */
    public static void submitTask(Runnable task) {
        // 线程池未创建时先创建
        // #注# 多个任务严格按照先进先出的顺序执行
        if (null == executor) {
            executor = Executors.newSingleThreadExecutor();
        }
        // Null tasks are ignored, and lastFuture keeps pointing at the previous submission.
        if(task != null){
        	lastFuture = executor.submit(task);
        }
    }
}
