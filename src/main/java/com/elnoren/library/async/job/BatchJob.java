package com.elnoren.library.async.job;

/**
 * Job making tasks on the shared executor.
 */
public class BatchJob extends Job {

    public BatchJob() {
        super(new JavaAsyncJobFactory());
    }
}
