/*
 * Runs submitted tasks one at a time on a single-thread executor created lazily, and keeps the
 * Future of the latest task in the public static feature for polling or cancelling.
 */
package com.jd.mobiledd.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SingleThreadPoolUtil {
	public static Future<?> feature = null;

	public static final int THREAD_SLEEP_TIME = 1000;
	private static ExecutorService executor = null;

	public static void execute(Runnable command) {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		if (command != null) {
			// Each submit overwrites feature, so only the newest task can be checked or cancelled.
			feature = executor.submit(command);
		}
	}

	public static boolean isThreadEnd() {
		if (feature == null) {
			return true;
		}
		return feature.isDone();
	}

	public static void waitThreadEnd() {
		try {
			Thread.sleep(THREAD_SLEEP_TIME);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static void cancelTask(boolean end) {
		if (feature != null) {
			feature.cancel(end);
		}
		if (executor != null) {
			executor.shutdown();
			if(!executor.isTerminated()){
				executor.shutdownNow();
			}
		}
		// Dropping the executor makes the next execute create a new one.
		executor = null;
	}
}
