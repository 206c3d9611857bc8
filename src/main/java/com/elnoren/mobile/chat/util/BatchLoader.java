/*
 * Runs load tasks on a given executor and calls the task's onLoadComplete once the finished count
 * reaches a target. With a positive maxLoadCount the target is that fixed number. Otherwise each
 * load call raises a request count, and the target is that count. Counting and the completion
 * check both happen under the counter's lock.
 */
package com.elnoren.mobile.chat.util;

import java.util.concurrent.Executor;

/**
 * 批量加载器
 */
public class BatchLoader {

    public int maxLoadCount;
    public LoadCounter counter;
    public boolean loadComplete = false;

    public BatchLoader(int maxLoadCount) {
        counter = new LoadCounter();
        this.maxLoadCount = maxLoadCount;
    }

    public void load(final LoadTask loadMethod, Executor executor) {
        if (maxLoadCount <= 0) {
            synchronized (counter) {
                counter.nextRequest();
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                loadMethod.loadInBackground();
                synchronized (counter) {
                    counter.nextFinish();
                    // With maxLoadCount 3, the third task to finish triggers completion. With no
                    // maximum, completion fires whenever finished tasks catch up with requested
                    // ones, which can happen more than once.
                    boolean isLoadComplete = maxLoadCount > 0 ? counter.getFinishCount() == maxLoadCount : counter.getFinishCount() == counter.getRequestCount();
                    if (isLoadComplete) {
                        loadComplete = true;
                        loadMethod.onLoadComplete();
                    }
                }
            }
        });
    }

    public int getLoadCount() {
        return counter.getFinishCount();
    }

    public boolean isLoadComplete() {
        return loadComplete;
    }

    public abstract static class LoadTask {
        public abstract void onLoadComplete();

        public abstract void loadInBackground();
    }

    public class LoadCounter {
        public int requestCount = 0;
        public int finishCount = 0;

        public int getRequestCount() {
            return requestCount;
        }

        public int nextRequest() {
            return requestCount++;
        }

        public int getFinishCount() {
            return finishCount;
        }

        public int nextFinish() {
            return finishCount++;
        }
    }
}
