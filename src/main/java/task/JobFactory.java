/*
 * Returns a new SimpleJob, BatchJob or RetryJob on each call; the repositories chain submit with a
 * BackgroundWork, then enqueue.
 */
package task;

import com.elnoren.library.async.job.BatchJob;
import com.elnoren.library.async.job.RetryJob;
import com.elnoren.library.async.job.SimpleJob;

/**
 * A way to launch jobs
 */

public class JobFactory {
    public static SimpleJob createSimpleJob() {
        return new SimpleJob();
    }

    public static BatchJob createBatchJob() {
        return new BatchJob();
    }

    public static RetryJob createRetryJob() {
        return new RetryJob();
    }
}
