/*
 * Keeps capture tasks in a static queue of at most two: the current task and one waiting next
 * task, with taskCount as the queue size. Each task steps captureState from 0 to 1 to 2 in
 * submitFrame, saving a face frame and then a back frame asynchronously. It reports each step to
 * its LifecycleCaptureHandler through notifyHandler. A complete report removes the head, so the
 * waiting task becomes current.
 */
package com.elnoren.mobile.exam.face.task;

import androidx.lifecycle.LifecycleOwner;

import camera.frame.CameraPreviewFrame;
import com.elnoren.mobile.exam.collect.CollectImageUtil;
import com.elnoren.mobile.exam.face.ExamFaceLog;
import com.elnoren.mobile.exam.face.ExamFaceResult;

import java.io.File;

public class ExamFaceCaptureTask {
    /**
     * Sets how many frames are skipped before each save: calls 1 to 15 only count, and the 16th
     * saves and resets the counter.
     */
    public static final int MAX_FRAME_INTERVAL = 15;

    /**
     * enqueue sets this directly to 1 or 2 rather than counting, and removeHead decrements it.
     */
    public static int taskCount;
    public static ExamFaceCaptureTask currentTask;

    public ExamFaceCaptureTask nextTask;

    public LifecycleCaptureHandler handler;
    // 0: face image pending, 1: back image pending, 2: both taken
    public int captureState;

    public ExamFaceResult result;
    public int frameCounter;

    public ExamFaceCaptureTask(String uuid, LifecycleCaptureHandler handler) {
        this.result = new ExamFaceResult(uuid);
        this.handler = handler;
    }

    public static void cancelPendingTasks() {
        if (currentTask == null) {
            return;
        }
        // State 2 means the head's back image save is still running. In that case the head is kept
        // so the save can still report, and only the waiting tasks are detached and unlinked.
        if (currentTask.captureState < 2) {
            //下一个任务没开始，全部停止
            clearAll();
            return;
        }
        // 下一个任务已开始，延迟停止
        ExamFaceCaptureTask task = currentTask.nextTask;
        currentTask.nextTask = null;
        while (task != null) {
            task.handler = null;
            task = task.nextTask;
        }
        taskCount = 1;
    }

    public static ExamFaceResult createPlaceholderResult(String uuid) {
        ExamFaceResult result = new ExamFaceResult(uuid);
        result.setCaptureTime(System.currentTimeMillis());
        result.setFaceState(2);
        result.setBackState(2);
        result.setCompleteTime(System.currentTimeMillis());
        return result;
    }

    public static void removeHead() {
        if (currentTask != null) {
            currentTask = currentTask.nextTask;
            taskCount--;
        }
    }

    public static void enqueue(String uuid, LifecycleCaptureHandler handler) {
        ExamFaceCaptureTask task = new ExamFaceCaptureTask(uuid, handler);
        // A new task becomes the waiting task and replaces any task already waiting.
        if (currentTask == null) {
            currentTask = task;
            taskCount = 1;
        } else {
            currentTask.nextTask = task;
            taskCount = 2;
        }
    }

    public static ExamFaceCaptureTask getCurrentTask() {
        return currentTask;
    }

    public static void forceCompleteAll() {
        ExamFaceCaptureTask task = currentTask;
        // Completing the head removes it from currentTask, but its nextTask stays linked, so the
        // walk still reaches the waiting task.
        while (task != null) {
            task.forceComplete();
            task = task.nextTask;
        }
    }

    public static boolean hasTasks() {
        return taskCount > 0;
    }

    public static void clearAll() {
        while (currentTask != null) {
            // Handlers are cleared so that saves still running report to no one.
            currentTask.handler = null;
            currentTask = currentTask.nextTask;
        }
        taskCount = 0;
    }

    public boolean isReadyFor(boolean ready) {
        return ready && captureState == 0 || !ready && captureState == 1;
    }

    public void forceComplete() {
        // A task in state 2 is left alone because its back image save will report on its own.
        // State 0 marks both images 2 and sets both times.
        if (captureState == 0) {
            captureState = 2;
            result.setCaptureTime(System.currentTimeMillis());
            result.setFaceState(2);
            result.setBackState(2);
            result.setCompleteTime(System.currentTimeMillis());
            notifyHandler(true);
        } else if (captureState == 1) {
            captureState = 2;
            result.setBackState(2);
            result.setCompleteTime(System.currentTimeMillis());
            notifyHandler(true);
        }
    }

    public void submitFrame(CameraPreviewFrame param, String dir, String name) {
        // skip frames until the interval has passed
        if (frameCounter < MAX_FRAME_INTERVAL) {
            frameCounter++;
        } else {
            // The state advances when the save starts, not when it ends, so isReadyFor stops
            // matching further frames in the meantime.
            captureState++;
            frameCounter = 0;
            boolean isFace = param.ready;
            if (isFace) {
                result.setCaptureTime(System.currentTimeMillis());
            }
            ExamFaceLog.log((isFace ? ("save face image:") : "save back image:") + result.getUuid());
            // This is fixed before the save runs: the second save, which moves state 1 to 2, is
            // the one that completes the task.
            boolean complete = captureState == 2;
            CollectImageUtil.saveImageAsync(param, dir, name).observe(handler, file -> {
                onImageSaved(isFace, complete, file);
                return;
            });
        }
    }

    public final void notifyHandler(boolean complete) {
        if (complete) {
            // The head is removed before the handler runs, so during onTaskResult the waiting
            // task, if there is one, is already current.
            removeHead();
        }
        if (handler != null) {
            handler.onTaskResult(result, complete);
        }
        if (complete) {
            // The handler is dropped after completion, so any later report from this task reaches
            // no one.
            handler = null;
        }
    }

    private void onImageSaved(boolean isFace, boolean complete, File file) {
        ExamFaceLog.log((isFace ? "save face image complete:" : "save back image complete:") + result.getUuid());
        if (isFace) {
            // State 1 means the image was saved and has a path; 0 means the save gave no file.
            result.setFaceState(file == null ? 0 : 1);
            result.setFacePath(file == null ? null : file.getAbsolutePath());
        } else {
            result.setBackState(file == null ? 0 : 1);
            result.setBackPath(file == null ? null : file.getAbsolutePath());
            // The completion time is stamped only when the back image is saved.
            result.setCompleteTime(System.currentTimeMillis());
        }
        notifyHandler(complete);
    }

    public interface LifecycleCaptureHandler extends LifecycleOwner {
        void onTaskResult(ExamFaceResult result, boolean complete);
    }
}
