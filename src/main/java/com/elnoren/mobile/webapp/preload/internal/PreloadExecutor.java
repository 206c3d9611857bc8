/*
 * Runs preload tasks on a thread pool that never buffers work. With a SynchronousQueue, execute
 * hands each task straight to an idle or new thread and throws once every thread is busy.
 */
package com.elnoren.mobile.webapp.preload.internal;

import androidx.annotation.NonNull;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PreloadExecutor {
    public ThreadPoolExecutor executor;

    public PreloadExecutor(int maxRunningTaskCount) {
        // Allows one thread more than the dispatcher's running limit; idle threads, the core one
        // included, end after 10 seconds.
        executor = new ThreadPoolExecutor(1, maxRunningTaskCount + 1, 10,
                TimeUnit.SECONDS, new SynchronousQueue<>(), new NamedThreadFactory());
        executor.allowCoreThreadTimeOut(true);
    }

    public boolean tryExecute(Runnable runnable) {
        try {
            executor.execute(runnable);
            return true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return false;
        }
    }

    public static class NamedThreadFactory implements ThreadFactory {

        public AtomicInteger threadCount = new AtomicInteger(0);

        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, "preload_thread_" + threadCount.incrementAndGet());
        }
    }
}
