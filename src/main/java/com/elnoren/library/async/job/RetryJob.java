package com.elnoren.library.async.job;

/**
 * Job making tasks on RxJava's io scheduler.
 */
public class RetryJob extends Job {

    public RetryJob() {
        super(new RxjavaAsyncJobFactory());
    }
}
