package com.elnoren.library.async.job;

import java.util.concurrent.Executor;

import task.BackgroundTaskHandle;
import task.BackgroundWork;

/**
 * Makes background tasks from work with one of the job factories (SimpleJob: a thread each,
 * BatchJob: the shared executor, RetryJob: RxJava's io scheduler); given an executor, the task runs
 * on it. The callers name the same step many ways; each name below is create.
 */
public class Job implements BackgroundTaskHandle.TaskCreator {

    public final BackgroundTaskHandle.TaskCreator creator;

    public Job(BackgroundTaskHandle.TaskCreator creator) {
        this.creator = creator;
    }

    @Override
    public <T> BackgroundTaskHandle<T> create(BackgroundWork<T> work) {
        return creator.create(work);
    }

    public <T> BackgroundTaskHandle<T> create(BackgroundWork<T> work, Executor executor) {
        return new JavaAsyncJob<>(work, executor);
    }

    public <T> BackgroundTaskHandle<T> submit(BackgroundWork<T> work) {
        return create(work);
    }

    public <T> BackgroundTaskHandle<T> execute(BackgroundWork<T> work) {
        return create(work);
    }

    public <T> BackgroundTaskHandle<T> work(BackgroundWork<T> work) {
        return create(work);
    }

    public <T> BackgroundTaskHandle<T> setWork(BackgroundWork<T> work) {
        return create(work);
    }

    public <T> BackgroundTaskHandle<T> withWork(BackgroundWork<T> work) {
        return create(work);
    }

    public <T> BackgroundTaskHandle<T> setTask(BackgroundWork<T> work) {
        return create(work);
    }

    public <T> BackgroundTaskHandle<T> newTask(BackgroundWork<T> work) {
        return create(work);
    }

    public <T> BackgroundTaskHandle<T> run(BackgroundWork<T> work) {
        return create(work);
    }

    public <T> BackgroundTaskHandle<T> prepare(BackgroundWork<T> work) {
        return create(work);
    }

    public <T> BackgroundTaskHandle<T> background(BackgroundWork<T> work) {
        return create(work);
    }

    public <T> BackgroundTaskHandle<T> addWork(BackgroundWork<T> work) {
        return create(work);
    }

    public <T> BackgroundTaskHandle<T> add(BackgroundWork<T> work) {
        return create(work);
    }

    public <T> BackgroundTaskHandle<T> newJob(BackgroundWork<T> work) {
        return create(work);
    }

    public <T> BackgroundTaskHandle<T> withTask(BackgroundWork<T> work) {
        return create(work);
    }

    public <T> BackgroundTaskHandle<T> async(BackgroundWork<T> work) {
        return create(work);
    }

    public <T> BackgroundTaskHandle<T> call(BackgroundWork<T> work) {
        return create(work);
    }

    public <T> BackgroundTaskHandle<T> task(BackgroundWork<T> work) {
        return create(work);
    }

    public <T> BackgroundTaskHandle<T> runInBackground(BackgroundWork<T> work) {
        return create(work);
    }

    public <T> BackgroundTaskHandle<T> setCallable(BackgroundWork<T> work) {
        return create(work);
    }

    public <T> BackgroundTaskHandle<T> setBackgroundWork(BackgroundWork<T> work) {
        return create(work);
    }

    public <T> BackgroundTaskHandle<T> withBackground(BackgroundWork<T> work) {
        return create(work);
    }

    public <T> BackgroundTaskHandle<T> submit(BackgroundWork<T> work, Executor executor) {
        return create(work, executor);
    }

    public <T> BackgroundTaskHandle<T> execute(BackgroundWork<T> work, Executor executor) {
        return create(work, executor);
    }

    public <T> BackgroundTaskHandle<T> executeOn(BackgroundWork<T> work, Executor executor) {
        return create(work, executor);
    }

    public <T> BackgroundTaskHandle<T> prepare(BackgroundWork<T> work, Executor executor) {
        return create(work, executor);
    }

    public <T> BackgroundTaskHandle<T> prepareOn(BackgroundWork<T> work, Executor executor) {
        return create(work, executor);
    }

    public <T> BackgroundTaskHandle<T> runOn(BackgroundWork<T> work, Executor executor) {
        return create(work, executor);
    }

    public <T> BackgroundTaskHandle<T> setWork(BackgroundWork<T> work, Executor executor) {
        return create(work, executor);
    }

    public <T> BackgroundTaskHandle<T> submitOn(BackgroundWork<T> work, Executor executor) {
        return create(work, executor);
    }

    public <T> BackgroundTaskHandle<T> withWork(BackgroundWork<T> work, Executor executor) {
        return create(work, executor);
    }

    public <T> BackgroundTaskHandle<T> work(BackgroundWork<T> work, Executor executor) {
        return create(work, executor);
    }
}
