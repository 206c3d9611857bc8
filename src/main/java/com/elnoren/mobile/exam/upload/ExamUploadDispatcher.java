/*
 * Schedules upload tasks on a dedicated HandlerThread, running at most MAX_CONCURRENT at once and
 * holding the rest in a bounded UploadQueue. submitTask posts MSG_UPLOAD; handleMessage either
 * starts the task on UploadThreadPool or enqueues it. When a task finishes, its callback
 * decrements runningCount and posts MSG_NEXT, which starts the next eligible queued task. On
 * success the callback also removes the task from the queue, deletes its local files and forwards
 * the result to the callback registered on ExamUploadManager.
 */
package com.elnoren.mobile.exam.upload;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.elnoren.mobile.exam.collect.CollectImageUtil;
import com.elnoren.mobile.webapp.bean.CollectData;
import com.gartetor.loader.Result;

import app.util4.CommonUtils2;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public class ExamUploadDispatcher implements Handler.Callback {

    public static final int MAX_CONCURRENT = 3; //最大同时数
    public static final int MAX_QUEUE_SIZE = 5; //队列最大量，超过这个数值进行自动剔除
    public static final int MSG_UPLOAD = 1; //进入队列，准备上传
    public static final int MSG_NEXT = 2; //开始队列内的下一个任务
    /**
     * Counts tasks the pool has accepted whose callback has not yet fired; it rises in startUpload
     * and falls in the upload callback.
     */
    public AtomicInteger runningCount = new AtomicInteger(0);
    public List<UploadTask> tasks = new ArrayList<>();
    public UploadThreadPool uploadExecutor;
    public UploadQueue uploadQueue;
    /**
     * Every message is handled in order on the "exam_upload_handler" thread, so queue changes made
     * through it never run at the same time as each other.
     */
    public Handler handler;

    public ExamUploadDispatcher() {
        uploadExecutor = new UploadThreadPool(MAX_CONCURRENT);
        uploadQueue = new UploadQueue(MAX_QUEUE_SIZE);
        HandlerThread handlerThread = new HandlerThread("exam_upload_handler");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);
    }

    /**
     * 创建上传任务
     *
     * @param uploadConfig    json字符串,用以描述上传的逻辑，目前包含参数：是否为云盘，是否切换到镜像上传；如果没有该字段就采取云盘上传逻辑，如果同时也为镜像那么就需要uploadUrl来获取镜像上传地址（uploadUrl）
     * @param uploadParams    上传时的参数对json字符串
     * @param collectDataList 需要上传的图片/语音附件
     * @return 上传任务
     */
    public UploadTask createTask(String uploadConfig, String uploadParams, List<CollectData> collectDataList) {
        UploadTask task = new UploadTask(uploadConfig, uploadParams, collectDataList);
        submitTask(task);
        return task;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false lets Handler fall back to its own handleMessage, which does nothing here
        // because Handler is not subclassed.
        switch (msg.what) {
            case MSG_UPLOAD:
                UploadTask task = (UploadTask) msg.obj;
                if (task != null) {
                    // If a queued task has the same unique id, the new task takes over that task's
                    // data list; the old entry stays in the queue.
                    UploadTask exsitTask = uploadQueue.getUploadTask(task.getUniqueId());
                    if (exsitTask != null) {
                        task.setTask(exsitTask);
                    }
                    if (runningCount.get() < MAX_CONCURRENT) {
                        startUpload(task, true);
                    } else {
                        uploadQueue.enqueue(task);
                    }
                }
                break;
            // Scans the queue from the head and starts at most one INIT task per message. INIT
            // tasks that have already failed three or more times (count > 2) are dropped on the
            // way. Started tasks stay in the queue until a successful result removes them.
            case MSG_NEXT:
                Iterator<UploadTask> iterator = uploadQueue.iterator();
                while (iterator.hasNext()) {
                    UploadTask uploadTask = iterator.next();
                    if (uploadTask != null && uploadTask.needLoad()) {
                        if (uploadTask.getErrorUploadCount() > 2) {
                            iterator.remove();
                            continue;
                        }
                        startUpload(uploadTask, false);
                        break;
                    }
                }
                break;
        }
        return false;
    }

    /**
     * A null task is ignored; otherwise the work is handed to the handler thread so that
     * submission from any thread is serialised.
     */
    public void submitTask(UploadTask task) {
        if (task != null) {// check params
            Message msg = handler.obtainMessage(MSG_UPLOAD, task);
            handler.sendMessage(msg);
        }
    }

    /**
     * Only existing regular files are deleted; blank paths and directories are skipped.
     */
    public final void deleteLocalFiles(List<CollectData> finishDatas) {
        for (CollectData collectData : finishDatas) {
            //删除本地的文件
            if (CommonUtils2.isNotBlank(collectData.getLocalPath())) {
                File file = new File(collectData.getLocalPath());
                if (file.exists() && file.isFile()) {
                    CollectImageUtil.deleteRecursively(file);
                }
            }
        }
    }

    /**
     * The callback is read from the manager at the moment of delivery, so a callback cleared by
     * ExamUploadManager.reset() is not called.
     */
    public final void notifyResultCallback(Result<List<CollectData>> result) {
        ExamUploadManager.ResultCallback2 resultCallBack = ExamUploadManager.getInstance().getResultCallback();
        if (resultCallBack != null) {
            resultCallBack.onResult(result);
        }
    }

    /**
     * With overdue true, which is the fresh-submit path, every queued task is first reset to INIT,
     * making tasks left LOADING, ERROR or COMPLETE eligible again for MSG_NEXT.
     */
    public final void startUpload(UploadTask task, boolean overdue) {
        if (overdue) uploadQueue.resetTaskStatus();
        task.setUploadCallback(new UploadTask.UploadCallback() {
            @Override
            public void onResult(Result<List<CollectData>> result) {
                // The callback is posted by UploadTask to the main looper, so the deletion and
                // notification below run on the main thread.
                boolean success = result.getStatus() == 1;
                if (success) {
                    // Posted to the handler thread, the only one that touches the queue.
                    handler.post(() -> uploadQueue.remove(task));
                    deleteLocalFiles(result.getData());
                    notifyResultCallback(result);
                }
                // Whatever the outcome, the callback is detached, the slot is released and
                // MSG_NEXT is posted so the queue keeps moving.
                task.setUploadCallback(null);
                runningCount.decrementAndGet();
                handler.sendEmptyMessage(MSG_NEXT);
            }
        });
        boolean result = uploadExecutor.execute(task);
        // The count only rises when the pool accepts the task, matching the single decrement in
        // the callback.
        if (result) runningCount.incrementAndGet();
    }


    /**
     * A deque of pending tasks capped at maxCount by thinning rather than by rejecting new ones.
     */
    public static class UploadQueue extends ArrayDeque<UploadTask> {

        private int maxCount;

        public UploadQueue(int maxCount) {
            this.maxCount = maxCount;
        }

        public UploadTask dequeue() {
            // Returns the newest task without removing it, or null when the queue is empty.
            return peekLast();
        }

        public boolean enqueue(UploadTask task) {
            if (task != null) {
                // Example with maxCount 5: a full queue [a,b,c,d,e] keeps the even positions a, c
                // and e, then the new task is appended, giving four entries.
                boolean full = this.size() >= maxCount;
                if (full) {
                    List<UploadTask> source = new ArrayList<>();
                    List<UploadTask> target = new ArrayList<>();
                    source.addAll(this);
                    for (int i = 0; i < source.size(); i++) {
                        UploadTask uploadTask = source.get(i);
                        if (i % 2 == 0) target.add(uploadTask); //间隔去除一个元素
                    }
                    this.clear();
                    this.addAll(target);
                }
                return offer(task);
            } else {
                return false;
            }
        }

        public UploadTask getUploadTask(String uniqueId) {
            Iterator<UploadTask> iterator = this.iterator();
            while (iterator.hasNext()) {
                UploadTask task = iterator.next();
                // Linear search comparing each task's content-derived id with Objects.equals; the
                // first match wins.
                if (Objects.equals(uniqueId, task.getUniqueId())) {
                    return task;
                }
            }
            return null;
        }

        public void resetTaskStatus() {
            Iterator<UploadTask> iterator = this.iterator();
            while (iterator.hasNext()) {
                iterator.next().resetStatus();
            }
        }
    }
}
