/*
 * Holds one process-wide pool of five worker threads, created eagerly when the class loads. Tasks
 * are handed to it, and tasks beyond five wait in the pool's queue.
 */
package com.bradavia.yh.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池
 */
public class ThreadPoolManager {

	private static ThreadPoolManager instance = new ThreadPoolManager();

	private ExecutorService pool = Executors.newFixedThreadPool(5);

	private ThreadPoolManager() {
	}

	public static ThreadPoolManager getInstance() {
		return instance;
	}

	public void executeTask(Runnable task) {
		pool.execute(task);
	}
}
