package com.elnoren.mobile.common;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's background thread pools: one shared pool for short jobs, and new pools for callers that
 * keep their own. Idle threads end after their keep-alive, so an unused pool holds no thread.
 */
public class ThreadPools {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final AtomicInteger POOL_COUNT = new AtomicInteger();
    private static volatile ThreadPoolExecutor shared;

    public static ThreadPoolExecutor getExecutor() {
        if (shared == null) {
            synchronized (ThreadPools.class) {
                if (shared == null) {
                    shared = newExecutor();
                }
            }
        }
        return shared;
    }

    /** A pool of about two threads a core. */
    public static ThreadPoolExecutor newExecutor() {
        int size = Math.max(2, CPU_COUNT * 2);
        return newExecutor(size, size, 30);
    }

    /** A pool of at most maxThreads threads. */
    public static ThreadPoolExecutor newExecutor(int maxThreads) {
        return newExecutor(maxThreads, maxThreads, 30);
    }

    /** core and max threads; idle threads end after keepAliveSeconds. Jobs beyond them wait in line. */
    public static ThreadPoolExecutor newExecutor(int coreThreads, int maxThreads, int keepAliveSeconds) {
        return newExecutor(coreThreads, maxThreads, keepAliveSeconds, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    public static ThreadPoolExecutor newExecutor(int coreThreads, int maxThreads, long keepAlive, TimeUnit unit,
                                                 BlockingQueue<Runnable> queue) {
        // An unbounded queue never grows a pool past its core size, so the core size is the larger one.
        int core = queue.remainingCapacity() == Integer.MAX_VALUE ? Math.max(coreThreads, maxThreads) : coreThreads;
        ThreadPoolExecutor executor = new ThreadPoolExecutor(core, Math.max(core, maxThreads), keepAlive, unit, queue,
                newThreadFactory());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    private static ThreadFactory newThreadFactory() {
        final int pool = POOL_COUNT.incrementAndGet();
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "pool-" + pool + "-thread-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
