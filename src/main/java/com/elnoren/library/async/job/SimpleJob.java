package com.elnoren.library.async.job;

/**
 * Job making a new thread for each task.
 */
public class SimpleJob extends Job {

    public SimpleJob() {
        super(new NewThreadAsyncJobFactory());
    }
}
