/*
 * Schedules preload tasks with a cap on how many run at once. submit wraps a task and posts it to
 * a private handler thread, so duplicate lookups and start-or-wait decisions all happen on that
 * one thread. runningCount is the only state also changed from worker threads. A task starts at
 * once while fewer than the configured maximum are running; otherwise it waits in a bounded queue.
 * Each finished task decrements the count and posts a message that starts the next waiting task.
 */
package com.elnoren.mobile.webapp.preload.internal;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.webapp.preload.PreloadTask;
import preload.PreloadConfig;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

public class PreloadDispatcher implements Handler.Callback {
    public static final String TAG = PreloadDispatcher.class.getSimpleName();

    public PreloadConfig config;
    public PreloadQueue waitingQueue;
    public PreloadExecutor executor;
    public Handler handler;

    public static final int MSG_ENQUEUE_TASK = 1, MSG_NEXT_TASK = 2;

    /**
     * Incremented only after the executor accepts a task, and decremented on the worker thread
     * when that task reports its result.
     */
    public AtomicInteger runningCount = new AtomicInteger(0);

    public PreloadDispatcher(PreloadConfig config) {
        this.config = config;
        this.waitingQueue = new PreloadQueue(config.getMaxQueueLength());
        this.executor = new PreloadExecutor(config.getMaxRunningTaskCount());
        HandlerThread thread = new HandlerThread("preload_handler_thread");
        thread.start();
        handler = new Handler(thread.getLooper(), this);
    }

    /**
     * Called on the worker thread. The success flag is not used, so failed and successful tasks
     * both free a slot and trigger the next dequeue.
     */
    private void onTaskFinished(RealPreloadTask realPreloadTask, boolean success) {
        realPreloadTask.setPreloadCallback(null);
        runningCount.decrementAndGet();
        handler.sendEmptyMessage(MSG_NEXT_TASK);
    }

    /**
     * A null task is dropped; the enqueue itself runs later on the handler thread.
     */
    public void sendTask(RealPreloadTask realPreloadTask) {
        if (realPreloadTask != null) {
            Message message = handler.obtainMessage(MSG_ENQUEUE_TASK, realPreloadTask);
            handler.sendMessage(message);
        }
    }

    public final void startTask(RealPreloadTask realPreloadTask) {
        // The callback is set before execution, so it is in place even if the task finishes before
        // tryExecute returns.
        realPreloadTask.setPreloadCallback(result -> {
            onTaskFinished(realPreloadTask, result);
        });
        boolean res = executor.tryExecute(realPreloadTask);
        // A rejected task leaves the count unchanged and is not put back in the waiting queue.
        if (res) {
            runningCount.incrementAndGet();
        }
    }

    /**
     * Returns the wrapper at once; if a waiting task with the same key already exists, that older
     * wrapper runs instead of the returned one.
     */
    public RealPreloadTask submit(PreloadTask preloadTask) {
        RealPreloadTask realPreloadTask = new RealPreloadTask(preloadTask);
        sendTask(realPreloadTask);
        return realPreloadTask;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case MSG_ENQUEUE_TASK:
                RealPreloadTask submitTask = (RealPreloadTask) message.obj;
                if (submitTask != null) {
                    // Only waiting tasks are checked for a duplicate key. A match takes the new
                    // PreloadTask and is reset to INIT through setTask but keeps its queue
                    // position; running tasks are never matched.
                    RealPreloadTask cacheTask = waitingQueue.getPreloadTask(submitTask.getUniqueId());
                    if (cacheTask != null) {
                        cacheTask.setTask(submitTask.getTask());
                    } else {
                        // With a maximum of 2 and two tasks running, a third submission goes to
                        // the waiting queue.
                        if (runningCount.get() < config.getMaxRunningTaskCount()) {
                            startTask(submitTask);
                        } else {
                            waitingQueue.enqueue(submitTask);
                        }
                    }
                }
                break;
            case MSG_NEXT_TASK:
                // dequeue takes the newest waiting task, so waiting tasks start last-in first-out.
                RealPreloadTask preloadTask = waitingQueue.dequeue();
                if (preloadTask != null) {
                    startTask(preloadTask);
                }
                break;
        }
        return false;
    }

    /**
     * Bounded deque of waiting tasks, used only from the handler thread: new tasks go on the tail,
     * the tail is taken first, and the head is evicted when full.
     */
    public static class PreloadQueue extends ArrayDeque<RealPreloadTask> {

        private int maxLength;

        public PreloadQueue(int maxLength) {
            this.maxLength = maxLength;
        }

        public RealPreloadTask dequeue() {
            return pollLast();
        }

        public boolean enqueue(RealPreloadTask preloadTask) {
            if (preloadTask != null) {
                // With maxLength 3 and three tasks waiting, a fourth evicts the head task; the log
                // line prints the evicted task's id.
                if (size() >= maxLength) {
                    RealPreloadTask last = pollFirst();
                    if (last != null) {
                        LogFacade.createWriter().debug(TAG, "discard task:" + last.getUniqueId());
                    }
                }
                return offer(preloadTask);
            }
            return false;
        }

        /**
         * Linear scan by key; returns the first match or null.
         */
        public RealPreloadTask getPreloadTask(String uniqueId) {
            Iterator<RealPreloadTask> iterator = this.iterator();
            while (iterator.hasNext()) {
                RealPreloadTask next = iterator.next();
                if (next.getUniqueId().equals(uniqueId)) {
                    return next;
                }
            }
            return null;
        }
    }
}
