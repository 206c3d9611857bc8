/*
 * Base for scheduler tasks whose default reports not blocking the calling thread.
 */
package com.elnoren.core;

import com.elnoren.core.util.TaskScheduler;

/**
 * 自定义任务类
 */
public abstract class BackgroundTask extends TaskScheduler.Task {
    // 默认不阻塞当前线程
    public boolean isBlockCurrentThread() {
        return false;
    }
}
