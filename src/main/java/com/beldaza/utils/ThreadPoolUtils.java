/*
 * Process-wide singleton around a cached thread pool: each task runs on an idle worker or on a new
 * thread, so tasks run concurrently with no queue limit.
 */
package com.beldaza.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池
 */
public class ThreadPoolUtils {
	private static final ThreadPoolUtils instance = new ThreadPoolUtils();

	private final ExecutorService executor = Executors.newCachedThreadPool();

	public static ThreadPoolUtils getInstance() {
		return instance;
	}

	public void addTask(Runnable task) {
		executor.execute(task);
	}
}
