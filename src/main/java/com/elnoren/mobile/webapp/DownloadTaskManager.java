/*
 * Keeps upload tasks in two static collections shared by every instance: a FIFO waitingTasks queue
 * and a runningTasks list. submitTask builds a MultipartUploadTask and wraps the caller's
 * listeners in an InnerTaskListener. It then enqueues the task unless one with the same id is
 * already waiting or running, and startNext moves the head of the queue into runningTasks and
 * executes it. When a task completes, stops or fails, InnerTaskListener takes it out of
 * runningTasks and starts the next waiting task before forwarding the callback. Most static
 * methods lock on DownloadTaskManager.class, while startNext locks the instance.
 */
package com.elnoren.mobile.webapp;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * 上传管理类
 *
 */
public class DownloadTaskManager {
    public Context context;

    /**
     * Static, so every manager instance sees the same queue and running list; the synchronized
     * static methods guard them with the class lock.
     */
    public static Queue<MultipartUploadTask> waitingTasks = new LinkedList<>();
    public static List<MultipartUploadTask> runningTasks = new ArrayList<>();

    public DownloadTaskManager(Context context) {
        this.context = context;

    }

    /**
     * Returns the live list itself without locking; InnerTaskListener calls it from inside its
     * class-locked blocks.
     */
    public static List getRunningTasks() {
        return runningTasks;
    }

    /**
     * Raw-typed pass-through to findTaskById, used by InnerTaskListener.
     */
    public static MultipartUploadTask findTask(Collection collection, String tasksId) {
        return findTaskById(collection, tasksId);
    }

    /**
     * 为上传中的任务添加进度监听器
     */
    public static synchronized void addTaskListener(String taskId, UploadListener uploadListener) {
        // 先从执行中的任务列表查找任务，再从未开始的任务列表查找任务
        MultipartUploadTask uploadTask = findTaskById(runningTasks, taskId);
        if(uploadTask == null) {
            uploadTask = findTaskById(waitingTasks, taskId);
        }
        // 若任务存在，则为任务添加监听器
        if (uploadTask != null) {
            // Does nothing when the id is in neither collection.
            uploadTask.addListener(uploadListener);
        }
    }

    /**
     * 取消上传
     */
    public static synchronized void cancelTask(String taskId) {
        // 先从执行中的任务列表查找任务，再从未开始的任务列表查找任务
        MultipartUploadTask uploadTask = findTaskById(runningTasks, taskId);
        // For a found task the order is: cancel it, report onStopped with status -2, notify
        // finished, then drop it from its collection. If the task's listener is an
        // InnerTaskListener, its class-locked removal runs inside this lock without blocking,
        // because Java monitors are reentrant. The later remove then finds nothing and is a no-op.
        if (uploadTask != null) {
            // 若任务存在，则取消任务并从列表中移除任务
            uploadTask.onCancelled();
            uploadTask.getListener().onStopped(taskId, -2);
            //触发任务监听
            uploadTask.notifyFinished();
            runningTasks.remove(uploadTask);
        } else {
            // A waiting task gets the same cancel and notify steps, but it is taken out of the
            // queue instead.
            uploadTask = findTaskById(waitingTasks, taskId);
            if(uploadTask != null){
                uploadTask.onCancelled();
                uploadTask.getListener().onStopped(taskId, -2);
                //触发任务监听
                uploadTask.notifyFinished();
                waitingTasks.remove(uploadTask);
            }
        }
    }

    /**
     * 移除任务
     */
    public static synchronized void removeTask(String taskId) {
        // 先从执行中的任务列表查找任务，再从未开始的任务列表查找任务
        MultipartUploadTask uploadTask = findTaskById(runningTasks, taskId);
        // Runs the same cancel, -2 onStopped, notify and remove sequence as cancelTask.
        if (uploadTask != null) {
            // 若任务存在，则取消任务并从列表中移除任务
            uploadTask.onCancelled();
            uploadTask.getListener().onStopped(taskId, -2);
            //触发任务监听
            uploadTask.notifyFinished();
            runningTasks.remove(uploadTask);
        } else {
            uploadTask = findTaskById(waitingTasks, taskId);
            if(uploadTask != null){
                uploadTask.onCancelled();
                uploadTask.getListener().onStopped(taskId, -2);
                //触发任务监听
                uploadTask.notifyFinished();
                waitingTasks.remove(uploadTask);
            }
        }
    }

    /**
     * 获取正在执行的任务数量
     *
     * @return 正在执行的任务数量
     */
    public static synchronized int getRunningCount() {
        return runningTasks.size();
    }

    /**
     * 获取未开始任务数量
     *
     * @return 未开始的任务数量
     */
    public static synchronized int getWaitingCount() {
        return waitingTasks.size();
    }

    /**
     * 获取总的任务数量
     *
     * @return getWaitingCount() + getRunningCount();
     */
    public static int getTotalCount() {
        return getWaitingCount() + getRunningCount();
    }

    /**
     * 根据taskId查找一个任务，如果该任务存在则返回该任务，否则返回null
     */
    public static synchronized MultipartUploadTask getTask(String taskId) {
        // Running tasks are searched before waiting ones; the result is null when neither
        // collection holds the id.
        MultipartUploadTask uploadTask = findTaskById(runningTasks, taskId);
        if(uploadTask == null) {
            uploadTask = findTaskById(waitingTasks, taskId);
        }
        return uploadTask;
    }

    /**
     * Linear scan comparing each task's id with equals, where the first match wins; a null taskId
     * never matches, so it yields null.
     */
    public static MultipartUploadTask findTaskById(Collection<MultipartUploadTask> collection, String taskId) {
        Iterator<MultipartUploadTask> iter = collection.iterator();
        while (iter.hasNext()) {
            MultipartUploadTask uploadTask = iter.next();
            if (uploadTask.getTaskId().equals(taskId)) {
                return uploadTask;
            }
        }
        return null;
    }

    /**
     * 检查任务是否处于等待状态
     */
    public static synchronized boolean isWaiting(String taskId) {
        return containsTask(waitingTasks, taskId);
    }

    /**
     * 检查任务是否处于执行状态
     */
    public static synchronized boolean isRunning(String taskId) {
        return containsTask(runningTasks, taskId);
    }

    /**
     * Not synchronized itself; submitTask calls it inside the class lock so that the duplicate
     * check and the enqueue happen together.
     */
    public static boolean isTaskActive(String taskId) {
        return containsTask(waitingTasks, taskId) || containsTask(runningTasks, taskId);
    }

    public static synchronized boolean containsTask(Collection<MultipartUploadTask> collection, String taskId) {
        return findTaskById(collection, taskId) != null;
    }

    /**
     * 移除上传任务的监听器
     */
    public static synchronized void replaceTaskListener(String taskId, UploadListener uploadListener) {
        // 先从执行中的任务列表查找任务，再从未开始的任务列表查找任务
        MultipartUploadTask uploadTask = findTaskById(runningTasks, taskId);
        if(uploadTask == null) {
            uploadTask = findTaskById(waitingTasks, taskId);
        }
        // 若任务存在，则移除该监听器
        if (uploadTask != null) {
            uploadTask.removeListener(uploadListener);
        }
    }

    /**
     * 清除所有上传任务
     */
    public static synchronized void clearAll() {
        // Waiting tasks are dropped before running tasks are stopped, so any startNext triggered
        // by a stop callback finds an empty queue and starts nothing.
        if(waitingTasks.isEmpty() && runningTasks.isEmpty()){
            return;
        }
        // 若list不为空，循环取消所有任务并从list中移除所有任务
        for (MultipartUploadTask uploadTask : waitingTasks) {
            if (uploadTask != null) {
                // Waiting tasks are reported as stopped but not cancelled. Running tasks are
                // cancelled and reported as stopped.
                uploadTask.getListener().onStopped(uploadTask.getTaskId(), -2);
            }
        }
        waitingTasks.clear();
        if(!runningTasks.isEmpty()){
            // Iterates over a copy because a stop callback may remove the task from runningTasks
            // while the loop runs.
            for (MultipartUploadTask uploadTask : new ArrayList<>(runningTasks)) {
                if (uploadTask != null) {
                    uploadTask.onCancelled();
                    uploadTask.getListener().onStopped(uploadTask.getTaskId(), -2);
                    //触发任务监听
                    uploadTask.notifyFinished();
                }
            }
        }
        runningTasks.clear();
    }


    /**
     * Each offer is followed by startNext, so a newly queued task starts at once whenever the
     * queue was empty before it.
     */
    public final void enqueueTask(MultipartUploadTask task) {
        waitingTasks.offer(task);
        startNext();
    }

    public void submitTask(String taskId, String url, Map<String, String> textEntry,
                           Map<String, File> fileEntry, Map<String, String> heads, int flag, UploadListener... listener) {
        //同一taskId只允许存在一个任务
        synchronized (DownloadTaskManager.class) {
            // The task is built before the duplicate check. A second submission whose id is
            // already active returns here, and the new task is neither queued nor executed.
            MultipartUploadTask task = createTask(taskId, url, textEntry, fileEntry, heads, flag, listener);
            if (isTaskActive(taskId)) {
                return;
            }
            enqueueTask(task);
        }
    }

    public MultipartUploadTask createTask(String taskId, String url, Map<String, String> textEntry, Map<String, File> fileEntry, Map<String, String> heads, int flag, UploadListener... listener) {
        MultipartUploadTask task = new MultipartUploadTask(taskId, url, textEntry, fileEntry, heads, flag);
        // Caller listeners sit inside an InnerTaskListener, so the manager's bookkeeping runs
        // first on each completion, stop or failure, and then the group forwards the event to
        // them. addListener skips null entries.
        TaskListenerGroup listenerGroup = new InnerTaskListener();
        if (listener != null) {
            for (UploadListener item:listener) {
                listenerGroup.addListener(item);
            }
        }
        task.addListener(listenerGroup);
        return task;
    }


    /**
     * Locks the instance, not the class. It moves at most one task from the head of the queue into
     * runningTasks and executes it, and it does nothing on an empty queue.
     */
    public synchronized void startNext() {
        MultipartUploadTask uploadTask = waitingTasks.poll();
        if (uploadTask != null) {
            runningTasks.add(uploadTask);
            uploadTask.execute();
        }
    }

    /**
     * An inner class, so its startNext calls go to the manager that created the task.
     */
    public class InnerTaskListener extends TaskListenerGroup {

        @Override
        public void onComplete(String id, int statu, String result) {
            synchronized (DownloadTaskManager.class) {
                // The task leaves runningTasks and the next one starts before the caller's
                // listeners see the completion.
                MultipartUploadTask uploadTask = findTask(getRunningTasks(), id);
                getRunningTasks().remove(uploadTask);
                startNext();
            }
            super.onComplete(id, statu, result);
        }

        @Override
        public void onStopped(String id, int status) {
            // Only a task still in runningTasks triggers startNext, so a stop for a waiting or
            // already removed task starts nothing new.
            synchronized (DownloadTaskManager.class) {
                // 从执行中的任务列表查找任务
                MultipartUploadTask uploadTask = findTask(getRunningTasks(), id);
                if (uploadTask != null) {
                    // 若任务存在，则从执行列表中移除并启动下一个任务
                    getRunningTasks().remove(uploadTask);
                    startNext();
                }
            }
            super.onStopped(id, status);
        }

        @Override
        public void onFailed(String id, Throwable error, int status) {
            synchronized (DownloadTaskManager.class) {
                // 从执行中的任务列表查找任务
                MultipartUploadTask uploadTask = findTask(getRunningTasks(), id);
                if (uploadTask != null) {
                    // 若任务存在，则从执行列表中移除并启动下一个任务
                    getRunningTasks().remove(uploadTask);
                    startNext();
                }
            }
            // Listeners receive status -1 here, whatever status the task reported.
            super.onFailed(id, error, -1);
        }
    }

}
