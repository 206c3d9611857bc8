/*
 * Base for book tasks that share a ReaderContext, an RxTaskRunner whose disposal marks the task
 * destroyed, and a retry budget that starts at MAX_RETRIES.
 */
package reader.core;

import java.util.concurrent.atomic.AtomicInteger;

import reader.model.ReaderContext;

public abstract class BookTaskBase {

    public static final int MAX_RETRIES = 3;

    public ReaderContext bookStorage;
    public RxTaskRunner disposables;
    public AtomicInteger retryCount = new AtomicInteger(MAX_RETRIES);

    public BookTaskBase(ReaderContext ctx) {
        this.bookStorage = ctx;
        this.disposables = new RxTaskRunner();
    }

    /**
     * 消费一次重试名额
     * @return true=超过重试次数，false=已消费一次重试
     */
    public boolean tryConsumeRetry() {
        // With the starting budget of 3, the first three calls return false and the fourth returns
        // true.
        int retries = retryCount.get();
        if (retries > 0) {
            retryCount.decrementAndGet();
            return false;
        }
        return true;
    }

    /**
     * 增加重试次数
     */
    public void addRetry() {
        // There is no cap, so repeated calls can raise the budget past MAX_RETRIES.
        retryCount.incrementAndGet();
    }

    /** True once destroy() has disposed the task runner. */
    public boolean isDestroyed() {
        return disposables == null || disposables.disposables.isDisposed();
    }

    /**
     * 释放资源
     */
    public void destroy() {
        if (disposables!=null) {
            disposables.dispose();
        }
    }

}
