/*
 * Creates RxjavaAsyncJob instances by default, while createExecutorJob returns a JavaAsyncJob
 * running on a caller-supplied Executor.
 */
package com.elnoren.library.async.job;

import java.util.concurrent.Executor;

import task.BackgroundTaskHandle;
import task.BackgroundWork;

public class RxjavaAsyncJobFactory implements BackgroundTaskHandle.TaskCreator {

    @Override
    public <T> BackgroundTaskHandle<T> create(BackgroundWork<T> callable) {
        return new RxjavaAsyncJob<>(callable);
    }
    public <T> BackgroundTaskHandle<T> createExecutorJob(BackgroundWork<T> callable,Executor executor) {
        return new JavaAsyncJob<>(callable,executor);
    }
}
