/*
 * Holds one shared static executor. initThreadPool must run first, since both go methods silently
 * drop a task while the pool is null.
 */
package com.zalmebex.schoolcar.utils.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
	
	public static final String TAG = ThreadPool.class.getSimpleName();

	
	/**
	 * Null until initThreadPool runs; getInstances returns it as is.
	 */
	static ExecutorService threadPool;

	public static ExecutorService getInstances() {
		return threadPool;
	}
	
	/**
	 * @param defaultNumbers 固定线程数，至少为3；不大于0时使用缓存线程池
	 */
	public static void  initThreadPool(int defaultNumbers) {
		// Example: 2 is raised to a fixed pool of 3, 8 stays 8, and 0 or -1 gives a cached pool.
		if(defaultNumbers > 0) {
			if(defaultNumbers < 3) {
				defaultNumbers = 3;
			}
			threadPool = Executors.newFixedThreadPool(defaultNumbers);
		} else {
			threadPool = Executors.newCachedThreadPool();
		}
	}
	
	public static synchronized <U, R> void go(Runtask<U, R> task) {
		if(threadPool != null) {
			threadPool.execute(task);
		} 
	}

	public static synchronized void go(Runnable task) {
		if(threadPool != null) {
			threadPool.execute(task);
		}
	}

}
