package com.elnoren.download;

import android.content.Context;

import com.elnoren.download.entity.DownloadFileInfo;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs downloads by id, up to MAX_RUNNING at a time (the rest wait), and keeps them while they
 * run so screens can find a task, watch it, pause or cancel it. Ids are the callers' keys (a
 * book's ssid, a video's url ...).
 */
public class DownloadManager {

    public static final int MAX_RUNNING = 3;
    public static final Map<String, DownloadTask2> tasks = new LinkedHashMap<>();
    public static ExecutorService executor = Executors.newFixedThreadPool(MAX_RUNNING);

    public final Context context;

    public DownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Starts (or joins, when the id already runs) a download; the listeners follow it. */
    public DownloadTask2 download(String id, String url, String saveFilePath, HttpClient client, Header[] headers,
                                  DownloadListener... listeners) {
        synchronized (tasks) {
            DownloadTask2 task = tasks.get(id);
            if (task == null) {
                task = new DownloadTask2(context, id, url, saveFilePath, client, headers);
                tasks.put(id, task);
                addAll(task, listeners);
                final DownloadTask2 t = task;
                DownloadTask2.post(() -> t.listener.onPrepare(id));
                executor.execute(task);
            } else {
                addAll(task, listeners);
            }
            return task;
        }
    }

    public DownloadTask2 startDownload(String id, String url, String saveFilePath) {
        return download(id, url, saveFilePath, null, null);
    }

    private static void addAll(DownloadTask2 task, DownloadListener[] listeners) {
        if (listeners != null) {
            for (DownloadListener l : listeners) task.addListener(l);
        }
    }

    static void onTaskEnded(DownloadTask2 task) {
        synchronized (tasks) {
            if (tasks.get(task.taskId) == task) tasks.remove(task.taskId);
        }
    }

    public static DownloadTask2 getTask(String id) {
        synchronized (tasks) {
            return tasks.get(id);
        }
    }

    public static void addListener(String id, DownloadListener l) {
        DownloadTask2 task = getTask(id);
        if (task != null) task.addListener(l);
    }

    public static void setListener(String id, DownloadListener l) {
        DownloadTask2 task = getTask(id);
        if (task != null) task.setListener(l);
    }

    public static void pauseTask(String id) {
        DownloadTask2 task = getTask(id);
        if (task != null) task.pause();
    }

    public static void cancelTask(String id) {
        DownloadTask2 task = getTask(id);
        if (task != null) task.cancel();
    }

    public static boolean isTaskRunning(String id) {
        return getTask(id) != null;
    }

    public static boolean isStarted(String id) {
        DownloadTask2 task = getTask(id);
        return task != null && task.status == DownloadTask2.STATUS_STARTED;
    }

    public static boolean isPending(String id) {
        DownloadTask2 task = getTask(id);
        return task != null && task.status == DownloadTask2.STATUS_PENDING;
    }

    public static int getActiveCount() {
        synchronized (tasks) {
            return tasks.size();
        }
    }

    /** The running task's progress, else what the download store kept of it. */
    public static DownloadFileInfo getFileInfo(Context context, String id) {
        DownloadTask2 task = getTask(id);
        return task != null ? task.getFileInfo() : DownloadInfoStore.getFileInfo(context, id);
    }

    public static void releaseAll() {
        synchronized (tasks) {
            for (DownloadTask2 task : tasks.values()) task.pause();
        }
    }
}
