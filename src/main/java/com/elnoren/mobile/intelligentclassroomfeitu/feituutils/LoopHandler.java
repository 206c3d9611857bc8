/*
 * Runs on LoopThread's Looper. For each message it hands one polled task to the loader's pool,
 * then takes a throttle permit.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.feituutils;

import android.os.Handler;
import android.os.Message;

/**
 * @description 将任务队列中的任务交给线程池执行
 */
public class LoopHandler extends Handler {
    final LoopThread loopThread;

    public LoopHandler(final LoopThread loopThread) {
        this.loopThread = loopThread;
    }

    @Override
    public void handleMessage(Message msg) {
        loopThread.imageLoader.threadPool.execute(loopThread.imageLoader.pollTask());
        try {
            // Taken after dispatch. Once maxThreads permits are held, the loop thread blocks here,
            // and the remaining tasks wait in taskQueue where the FIFO/LIFO choice still applies.
            loopThread.imageLoader.threadSemaphore.acquire();
        } catch (InterruptedException ignore) {

        }
    }
}
