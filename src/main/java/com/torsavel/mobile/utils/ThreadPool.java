/*
 * Wraps one fixed-size executor, created lazily with the singleton, with twice the processor count
 * plus one threads, e.g. 9 on four cores. execute rebuilds the executor only if the public field
 * was set to null.
 */
package com.torsavel.mobile.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPool {

	private static class InstanceHolder {
        private static ThreadPool instance = new ThreadPool();  
    } 
	
	public static ThreadPool getInstance() { 
		return InstanceHolder.instance;
	}
	
	public int threadCount = Runtime.getRuntime().availableProcessors() * 2 + 1;
	public ExecutorService executor = Executors.newFixedThreadPool(threadCount);
	
	public void execute(Runnable task) {
		if ( executor == null )
			executor = Executors.newFixedThreadPool(threadCount);
		
		executor.execute(task);
	}
}
