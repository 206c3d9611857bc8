/*
 * Creates JavaAsyncJob instances, using either the shared executor from ExecutorHolder or a
 * caller-supplied one.
 */
package com.elnoren.library.async.job;

import java.util.concurrent.Executor;

import task.BackgroundTaskHandle;
import task.BackgroundWork;
import task.ExecutorHolder;

public class JavaAsyncJobFactory implements BackgroundTaskHandle.TaskCreator {

    @Override
    public <T> BackgroundTaskHandle<T> create(BackgroundWork<T> callable) {
        return createJob(callable,ExecutorHolder.getExecutor());
    }

    /**
     * The returned job is idle; work starts only on enqueue, enqueueWithLifecycle or execute.
     */
    public <T> BackgroundTaskHandle<T> createJob(BackgroundWork<T> callable,Executor executor) {
        return new JavaAsyncJob<>(callable,executor);
    }
}
