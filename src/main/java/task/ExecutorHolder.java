/*
 * Holds one shared thread pool with no core threads and no upper bound. The SynchronousQueue hands
 * each task straight to an idle thread or to a new one, and threads that sit idle for 10 seconds
 * exit.
 */
package task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ExecutorHolder {
    public static final ExecutorService EXECUTOR = new ThreadPoolExecutor(
            0,
            Integer.MAX_VALUE,
            10L,
            TimeUnit.SECONDS,
            new SynchronousQueue<>(),
            NamedThreadFactory.THREAD_FACTORY);

    /**
     * 通用线程池
     */
    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }

    public static class NamedThreadFactory {
        /**
         * One counter serves every thread, naming them CommonExecutor#1, #2 and so on across the
         * pool's life.
         */
        public static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
            public final AtomicInteger threadNumber = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "CommonExecutor#" + threadNumber.getAndIncrement());
            }
        };
    }
}
