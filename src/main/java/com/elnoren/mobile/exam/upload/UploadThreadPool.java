/*
 * Wraps a ThreadPoolExecutor that runs upload tasks without queueing them. It grows from one core
 * thread up to 1 + max threads on named threads, and reports through execute whether the pool took
 * the task.
 */
package com.elnoren.mobile.exam.upload;

import androidx.annotation.NonNull;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class UploadThreadPool {
    public ThreadPoolExecutor executor;

    /**
     * A SynchronousQueue holds nothing, so once all 1 + max threads are busy (4 for max 3) the
     * next task is rejected. Idle threads, the core one included, exit after 10 seconds.
     */
    public UploadThreadPool(int max) {
        int corePoolSize = 1;
        int maximumPoolSize = corePoolSize + max;
        long keepAliveTime = 10L;
        TimeUnit timeUnit = TimeUnit.SECONDS;
        SynchronousQueue<Runnable> blockingQueue = new SynchronousQueue<>();
        //采取命名线程
        PreloadThreadFactory threadFactory = new PreloadThreadFactory();
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, timeUnit, blockingQueue, threadFactory);
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * A rejection or any other throwable is logged and turned into false, so the caller knows no
     * thread will run the task.
     */
    public boolean execute(Runnable task) {
        try {
            executor.execute(task);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }


    public static class PreloadThreadFactory implements ThreadFactory {
        public AtomicInteger threadCount = new AtomicInteger(0);

        @Override
        public Thread newThread(@NonNull Runnable r) {
            // Threads are numbered from 1 and the number keeps rising as threads are recreated:
            // preload_thread_1, preload_thread_2, and so on.
            return new Thread(r, "preload_thread_" + threadCount.incrementAndGet());
        }
    }
}
