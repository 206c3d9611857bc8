/*
 * Keeps a list of RxLoadTask instances and tells registered listeners the new task count whenever
 * one is added or removed. cancelAll clears each task and then empties the list.
 */
package com.elnoren.reader.epub;

import java.util.ArrayList;
import java.util.List;

public class TaskGroup2 {
    public final List<RxLoadTask> tasks = new ArrayList<>();
    public final List<TaskGroupListener> listeners = new ArrayList<>();

    public void addTask(RxLoadTask executor) {
        tasks.add(executor);
        // Null listeners are skipped; a task added twice is held and counted twice.
        for (TaskGroupListener listener : listeners) {
            if (listener != null) {
                listener.onTaskCountChanged(this, tasks.size());
            }
        }
    }

    public void addListener(TaskGroupListener listener) {
        listeners.add(listener);
    }

    /**
     * Makes no onTaskCountChanged call, unlike addTask and removeTask.
     */
    public void cancelAll() {
        for (RxLoadTask task : tasks) {
            task.clear();
        }
        tasks.clear();
    }

    public int getTaskCount() {
        return tasks.size();
    }

    /**
     * Removes only the first matching entry, and listeners are told the count even when nothing
     * was removed.
     */
    public void removeTask(RxLoadTask executor) {
        tasks.remove(executor);
        for (TaskGroupListener listener : listeners) {
            if (listener != null) {
                listener.onTaskCountChanged(this, tasks.size());
            }
        }
    }

    public void removeListener(TaskGroupListener listener) {
        listeners.remove(listener);
    }

    public interface TaskGroupListener {
        void onTaskCountChanged(TaskGroup2 group, int taskCount);
    }
}
