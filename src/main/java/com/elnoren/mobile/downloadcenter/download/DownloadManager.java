package com.elnoren.mobile.downloadcenter.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the download center's tasks: keeps them in the download table (DownloadDBHelper), fetches
 * each one over HTTP into filePath/fileName (resuming from what a partial file already holds),
 * at most MAX_RUNNING at a time, and tells each task's listeners how it goes, on the main thread.
 * The listeners' callbacks mean, as every listener in the app reads them: onPause2 the task is
 * waiting for its turn, onProgress it is downloading (the third value is the speed in kb/s),
 * onStart2 it was paused, onComplete it was stopped, onError(path, id) it finished and the file
 * is at path, onCancel it failed.
 */
public class DownloadManager {
    public static final String DATABASE_NAME = "download_center.db";
    public static final int MAX_RUNNING = 3;
    /** Progress is reported and saved at most this often, in milliseconds. */
    public static final long PROGRESS_INTERVAL = 500;

    private static DownloadManager instance;

    private final DownloadDBHelper dbHelper;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(MAX_RUNNING);
    private final Map<String, List<DownloadListener>> listeners = new ConcurrentHashMap<>();
    private final Set<String> running = ConcurrentHashMap.newKeySet();
    private final Set<String> stopping = ConcurrentHashMap.newKeySet();
    private final Map<String, DownloadTask> resumed = new ConcurrentHashMap<>();

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    public DownloadManager(Context context) {
        dbHelper = new DownloadDBHelper(context, DATABASE_NAME);
    }

    /** Stores a task that isn't stored yet; a stored one keeps its saved state. */
    public void addTask(DownloadTask task) {
        if (task == null || task.getId() == null) {
            return;
        }
        if (dbHelper.getTaskById(task.getId()) == null) {
            if (task.getDownloadState() == null) {
                task.setDownloadState(DownloadState.INITIALIZE);
            }
            dbHelper.insertTask(task);
        }
    }

    public void updateTask(DownloadTask task) {
        if (task != null && task.getId() != null) {
            dbHelper.updateTask(task);
        }
    }

    public DownloadTask findTask(String id) {
        if (id == null) {
            return null;
        }
        return dbHelper.getTaskById(id);
    }

    public List<DownloadTask> getAllTasks() {
        return dbHelper.queryAllTasks();
    }

    /** The tasks that belong to one subject or special (their enclosure). */
    public List<DownloadTask> getTasksByEnclosure(String enclosure) {
        if (enclosure == null) {
            return new ArrayList<>();
        }
        return dbHelper.getTasksByEnclosure(enclosure);
    }

    public void addListener(DownloadTask task, DownloadListener listener) {
        if (task == null || task.getId() == null || listener == null) {
            return;
        }
        List<DownloadListener> list = listeners.get(task.getId());
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(task.getId(), list);
        }
        list.add(listener);
    }

    public void removeTaskListener(DownloadTask task) {
        if (task != null && task.getId() != null) {
            listeners.remove(task.getId());
        }
    }

    public boolean isRunning(DownloadTask task) {
        return task != null && running.contains(task.getId());
    }

    /**
     * Queues the task (storing it first if needed). A running task, or a finished one whose file is
     * still there, is left alone; one still stopping starts again once its worker ends; a finished
     * task whose file is gone is fetched again.
     */
    public void startTask(final DownloadTask task) {
        if (task == null || task.getId() == null) {
            return;
        }
        addTask(task);
        if (task.getDownloadState() == DownloadState.FINISHED && task.getFilePath() != null && task.getFileName() != null
                && new File(task.getFilePath(), task.getFileName()).exists()) {
            return;
        }
        synchronized (this) {
            if (!running.add(task.getId())) {
                if (stopping.contains(task.getId())) {
                    resumed.put(task.getId(), task);
                }
                return;
            }
        }
        stopping.remove(task.getId());
        task.setDownloadState(DownloadState.INITIALIZE);
        dbHelper.updateTask(task);
        final String id = task.getId();
        post(id, listener -> listener.onPause2(id));
        executor.execute(() -> download(task));
    }

    /** Stops a running transfer and keeps what it fetched, so a later start resumes from there. */
    public void pauseTask(DownloadTask task) {
        if (task == null || task.getId() == null) {
            return;
        }
        if (running.contains(task.getId())) {
            resumed.remove(task.getId());
            stopping.add(task.getId());
        }
        if (task.getDownloadState() != DownloadState.FINISHED) {
            task.setDownloadState(DownloadState.PAUSE);
            dbHelper.updateTask(task);
            final String id = task.getId();
            post(id, listener -> listener.onStart2(id));
        }
    }

    /** Stops a running transfer without changing the stored task. */
    public void cancelTask(DownloadTask task) {
        if (task == null || task.getId() == null) {
            return;
        }
        if (running.contains(task.getId())) {
            resumed.remove(task.getId());
            stopping.add(task.getId());
            final String id = task.getId();
            post(id, listener -> listener.onComplete(id));
        }
    }

    /** Stops the task and drops it from the table; its files are the caller's to remove. */
    public void deleteTask(DownloadTask task) {
        if (task == null || task.getId() == null) {
            return;
        }
        if (running.contains(task.getId())) {
            resumed.remove(task.getId());
            stopping.add(task.getId());
        }
        dbHelper.deleteTask(task);
        listeners.remove(task.getId());
    }

    private void download(DownloadTask task) {
        final String id = task.getId();
        HttpURLConnection connection = null;
        try {
            if (task.getUrl() == null || task.getFilePath() == null || task.getFileName() == null) {
                throw new IOException("task " + id + " has no url or file");
            }
            File dir = new File(task.getFilePath());
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("can't create " + dir);
            }
            File file = new File(dir, task.getFileName());
            long offset = file.exists() ? file.length() : 0;
            connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            if (code == 416 && offset > 0 && task.getTotalSize() == offset) {
                finish(task, file);
                return;
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + task.getUrl());
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                offset = 0;
            }
            long length = connection.getContentLengthLong();
            task.setTotalSize(length < 0 ? -1 : offset + length);
            task.setFinishedSize(offset);
            if (stopping.contains(id)) {
                return;
            }
            task.setDownloadState(DownloadState.DOWNLOADING);
            dbHelper.updateTask(task);
            long lastReport = System.currentTimeMillis();
            long lastSize = offset;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (stopping.contains(id)) {
                        dbHelper.updateTask(task);
                        return;
                    }
                    out.write(buffer, 0, n);
                    task.setFinishedSize(task.getFinishedSize() + n);
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= PROGRESS_INTERVAL) {
                        final int speed = (int) ((task.getFinishedSize() - lastSize) * 1000 / 1024 / (now - lastReport));
                        lastReport = now;
                        lastSize = task.getFinishedSize();
                        task.setSpeed(speed);
                        if (task.getTotalSize() > 0) {
                            task.setPercent((int) (task.getFinishedSize() * 100 / task.getTotalSize()));
                        }
                        dbHelper.updateTask(task);
                        final long finished = task.getFinishedSize();
                        final long total = task.getTotalSize();
                        post(id, listener -> listener.onProgress(finished, total, speed, id));
                    }
                }
            }
            if (task.getTotalSize() < 0) {
                task.setTotalSize(task.getFinishedSize());
            }
            finish(task, file);
        } catch (Exception e) {
            task.setDownloadState(DownloadState.FAILED);
            dbHelper.updateTask(task);
            post(id, listener -> listener.onCancel(id));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            synchronized (this) {
                running.remove(id);
                stopping.remove(id);
                DownloadTask next = resumed.remove(id);
                if (next != null) {
                    startTask(next);
                }
            }
        }
    }

    private void finish(DownloadTask task, File file) {
        final String id = task.getId();
        task.setDownloadState(DownloadState.FINISHED);
        task.setPercent(100);
        dbHelper.updateTask(task);
        final String path = file.getAbsolutePath();
        post(id, listener -> listener.onError(path, id));
    }

    private interface Call {
        void on(DownloadListener listener);
    }

    private void post(final String id, final Call call) {
        handler.post(() -> {
            List<DownloadListener> list = listeners.get(id);
            if (list != null) {
                for (DownloadListener listener : list) {
                    call.on(listener);
                }
            }
        });
    }
}
