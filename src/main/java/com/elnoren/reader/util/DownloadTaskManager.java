/*
 * Downloads font files into the app's font cache directory through OkDownload and relays progress
 * and outcome to a per-download callback. Each download is keyed by a caller-chosen integer tag
 * shared by four maps: callback, link, target file and task. start fills them, the shared listener
 * looks up the callback by the task's tag, and removeTask drops all four entries when a task ends.
 * cancel marks a task with resumeTag so its CANCELED end reaches onCancelled, while cancelAll
 * cancels without that mark, deletes recorded files and empties the maps.
 */
package com.elnoren.reader.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.elnoren.reader.CacheDirs;
import com.elnoren.reader.epub.BookFont;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher;
import app.net3.UserAgents;
import com.liulishuo.okdownload.core.listener.DownloadListener1;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadTaskManager {

    public static DownloadTaskManager instance = null;
    /**
     * Key in the task's own tag store, separate from the int set with setTag; only cancel stores
     * true under it.
     */
    public static final int resumeTag = 1;

    /**
     * Lazily creates the shared instance, checking again inside the class lock so two first
     * callers don't both construct it.
     */
    public static DownloadTaskManager getInstance() {
        if (instance == null) {
            synchronized (DownloadTaskManager.class) {
                if (instance == null) {
                    instance = new DownloadTaskManager();
                }
            }
        }
        return instance;
    }

//    存放每个下载任务的回调
    public final Map<Integer, DownloadCallback> callbacks = new HashMap<>();
//    存放每个下载任务的下载链接
    public final Map<Integer, String> downloadLinks = new HashMap<>();
//    存放每个下载任务下载下来的文件
    public final Map<Integer, File> files = new HashMap<>();
//    存放所有的下载任务
    public final Map<Integer, DownloadTask> tasks = new HashMap<>();

    /**
     * Passed to every task by start; holds exactly the two headers built in initHeaders.
     */
    public final Map<String, List<String>> requestHeaders = new HashMap<>(2);

    public DownloadTaskManager() {
        // Headers are built once here, and later tasks reuse the same map.
        clearMaps();
        initHeaders();
    }

    /**
     * The target file is deleted first, even if partly written. A live task is marked and
     * cancelled, leaving its map entries to taskEnd's removeTask. An unknown tag has its entries
     * removed directly.
     */
    public void cancel(int taskId) {
        deleteFileByTag(taskId);
        DownloadTask task = tasks.get(taskId);
        if (task != null) {
            task.addTag(resumeTag, true);
            DownloadTask.cancel(new DownloadTask[]{task});
        } else {
            removeTask(taskId);
        }
    }

    public void cancelAll() {
        // These tasks get no resumeTag, so their CANCELED end returns early in taskEnd and no
        // onCancelled is sent.
        int size = tasks.size();
        DownloadTask[] tArray = new DownloadTask[size];
        int index = 0;
        for (Map.Entry<Integer, DownloadTask> entry : tasks.entrySet()) {
            tArray[index] = tasks.get(entry.getKey());
            index++;
        }
        if (size > 0) {
            DownloadTask.cancel(tArray);
        }
        // deleteAllFiles runs before clearMaps empties files, so the files of cancelled tasks
        // are deleted.
        deleteAllFiles();
        clearMaps();
    }

    public final void clearMaps() {
        callbacks.clear();
        files.clear();
        downloadLinks.clear();
        tasks.clear();
    }

    public final void deleteAllFiles() {
        for (Map.Entry<Integer, File> entry : files.entrySet()) {
            deleteFile(files.get(entry.getKey()));
        }
    }

    /**
     * Deletes only the file on disk; the map entry stays until removeTask, and the result of
     * delete is ignored.
     */
    public final void deleteFileByTag(int tag) {
        File file = files.get(tag);
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    public final void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    public void start(Context context, int tag, BookFont font, final DownloadCallback callback) {
        // The tag is the key for all four maps and is also stored on the task with setTag, so the
        // listener can find the callback again through getTag.
        callbacks.put(tag, callback);
        String fontPath = CacheDirs.getFontDir(context.getApplicationContext()).getAbsolutePath();
        // Name is object id plus suffix, e.g. id abc and suffix ttf give abc.ttf; starting again
        // with a tag already in use replaces that tag's entries in every map.
        String fileName = font.getObjectId() + "." + font.getSuffix();
        File file = new File(fontPath + File.separator + fileName);
        files.put(tag, file);
        downloadLinks.put(tag, font.getDownloadLink());
        // This sets the dispatcher-wide limit of parallel running downloads, so it applies to
        // every OkDownload task, not just this one.
        DownloadDispatcher.setMaxParallelRunningCount(3);
        DownloadTask task = new DownloadTask.Builder(font.getDownloadLink(), file)
                .setHeaderMapFields(requestHeaders)
                .setFlushBufferSize(2 * 1024)
                .setReadBufferSize(2 * 1024)
                .setConnectionCount(1)
                .build();
        task.setTag(tag);
        tasks.put(tag, task);

        // enqueue returns at once; progress and the outcome arrive later through listener.
        task.enqueue(listener);
    }

    public final void initHeaders() {
        requestHeaders.clear();
        requestHeaders.put("User-Agent", Collections.singletonList(UserAgents.getUserAgent2()));
        requestHeaders.put("Accept-Language", Collections.singletonList(UserAgents.getLocale()));
    }

    //    将下载进度和结果转发给对应任务的回调
    public final DownloadListener listener = new DownloadListener1() {
        @Override
        public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {}

        @Override
        public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model info) {}

        @Override
        public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {}


        @Override
        public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
            DownloadCallback callback = callbacks.get(task.getTag());
            if (callback != null && totalLength > 0) {
                // Percent is computed in long before the cast, e.g. 512 of 2048 bytes gives 25. A
                // totalLength of 0 is not reported.
                callback.onProgress(task, (int) ((currentOffset * 100) / totalLength));
            }
        }

        @Override
        public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model info) {
            DownloadCallback callback = callbacks.get(task.getTag());

            // A completed download is reported through onStarted.
            if (cause.equals(EndCause.COMPLETED)) {
                // 完成
                if (callback != null) {
                    callback.onStarted(task);
                }
            } else if (cause.equals(EndCause.ERROR)) {
                // 错误
                if (callback != null) {
                    // Falls back to the fixed retry text when ListUtils.nonNull rejects realCause.
                    String errorMsg = ListUtils.nonNull(realCause) ? realCause.getLocalizedMessage() : "请稍后重试";
                    callback.onFailed(task, errorMsg);
                }
            } else if (cause.equals(EndCause.CANCELED)) {
                //  取消
                if (task.getTag(resumeTag) == null) {
                    return;
                }
                if ((boolean) task.getTag(resumeTag)) {
                    task.removeTag(resumeTag);
                    if (callback != null) {
                        callback.onCancelled(task);
                    }
                }
            }
            // The tag was stored from an int, so the cast yields the same key used in the maps;
            // other end causes reach here without any callback.
            removeTask((Integer) task.getTag());
        }
    };

    /**
     * Removes all four entries for the tag but leaves any downloaded file on disk.
     */
    public final void removeTask(int taskId) {
        tasks.remove(taskId);
        files.remove(taskId);
        callbacks.remove(taskId);
        downloadLinks.remove(taskId);
    }

}
