package com.elnoren.library.async.job;

import java.util.concurrent.Executor;

import task.BackgroundTaskHandle;
import task.BackgroundWork;

/**
 * Makes background tasks from work with one of the job factories (SimpleJob: a thread each,
 * BatchJob: the shared executor, RetryJob: RxJava's io scheduler); given an executor, the task runs
 * on it.
 */
public class Job {

    public final BackgroundTaskHandle.TaskCreator creator;

    public Job(BackgroundTaskHandle.TaskCreator creator) {
        this.creator = creator;
    }

    public <T> BackgroundTaskHandle<T> submit(BackgroundWork<T> work) {
        return creator.create(work);
    }

    public <T> BackgroundTaskHandle<T> submit(BackgroundWork<T> work, Executor executor) {
        return new JavaAsyncJob<>(work, executor);
    }
}
