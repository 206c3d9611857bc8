/*
 * Keeps one Runnable and a Handler on the creating thread's looper: schedule() drops any pending
 * run and reposts it 1000 ms later, while cancel() only drops it.
 */
package com.elnoren.mobile.exam.live;

import android.os.Handler;

public class DelayedTaskHolder {

    public final Handler  handler = new Handler();
    public       Runnable task;

    public void cancel() {
        handler.removeCallbacks(task);
    }

    public void setTask(Runnable task) {
        this.task = task;
    }

    public void schedule() {
        handler.removeCallbacks(task);
        handler.postDelayed(task, 1000);
    }
}
