package com.elnoren.library.async.job;

import task.BackgroundTaskHandle;
import task.BackgroundWork;

public class NewThreadAsyncJobFactory implements BackgroundTaskHandle.TaskCreator {

    @Override
    public <T> BackgroundTaskHandle<T> create(BackgroundWork<T> callable) {
        // Each job starts its own thread whenever it is enqueued or executed.
        return new NewThreadAsyncJob<>(callable);
    }

}
