/*
 * Runnable that also reports a thread priority and a daemon flag; Task defaults these to normal
 * priority and non-daemon.
 */
package com.elnoren.core.util;

/**
 * 带优先级和守护标志的任务
 */
public interface TaskScheduler extends Runnable {

    int getPriority();

    boolean isDaemon();

    public abstract class Task implements TaskScheduler {

        public int getPriority() {
            return Thread.NORM_PRIORITY;
        }

        public boolean isDaemon() {
            return false;
        }
    }
}
