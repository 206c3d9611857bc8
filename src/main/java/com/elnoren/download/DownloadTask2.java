/*
 * Runs one resumable HTTP download on the calling thread, writing to savePath plus ".tmp" and
 * renaming that to savePath when the stream ends. The temp file's length is the resume point, sent
 * as a Range header; a 206 reply is appended, any other success reply rewrites the file from zero.
 * pause() and cancel() steer the copy loop only through volatile flags. Every listener call is
 * posted to the main looper, and DownloadManager.onTaskEnded ends every run.
 */
package com.elnoren.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.download.entity.DownloadFileInfo;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One download: fetches url into savePath through a ".tmp" file, carrying on from the bytes
 * already there, and tells its listeners on the main thread. Pausing or cancelling stops the
 * copy loop; cancelling also drops the partial file.
 */
public class DownloadTask2 implements Runnable {

    public static final int STATUS_PENDING = 0;
    public static final int STATUS_STARTED = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_FINISHED = 3;
    public static final int STATUS_ERROR = 4;

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final Context context;
    public final String taskId;
    public final String url;
    public final String savePath;
    public final HttpClient client;
    public final Header[] headers;
    public final CompositeDownloadListener listener = new CompositeDownloadListener();
    /**
     * Volatile because run() writes these on the download thread while other threads read or set
     * them.
     */
    public volatile int status = STATUS_PENDING;
    public volatile boolean stopped;
    public volatile boolean canceled;
    public volatile long completedSize;
    public volatile long totalSize;

    public DownloadTask2(Context context, String taskId, String url, String savePath, HttpClient client, Header[] headers) {
        this.context = context;
        this.taskId = taskId;
        this.url = url;
        this.savePath = savePath;
        this.client = client;
        this.headers = headers;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** Replaces the listeners with this one. */
    public void setListener(DownloadListener l) {
        listener.clearListeners();
        listener.addListener(l);
    }

    public void addListener(DownloadListener l) {
        listener.addListener(l);
    }

    public void pause() {
        stopped = true;
    }

    public void cancel() {
        stopped = true;
        canceled = true;
    }

    public File tempFile() {
        return new File(savePath + ".tmp");
    }

    public DownloadFileInfo getFileInfo() {
        DownloadFileInfo info = new DownloadFileInfo();
        info.setId(taskId);
        info.setUrl(url);
        info.setExistLen(completedSize);
        info.setTotalLen(totalSize);
        return info;
    }

    @Override
    public void run() {
        File temp = tempFile();
        // A temp file left by an earlier run is where this one picks up; a pause keeps it, a
        // cancel deletes it.
        completedSize = temp.exists() ? temp.length() : 0;
        final boolean resumed = completedSize > 0;
        post(() -> {
            if (resumed) listener.onRestart(taskId);
            else listener.onStart(taskId);
        });
        status = STATUS_STARTED;
        InputStream in = null;
        HttpURLConnection connection = null;
        try {
            long remaining;
            int code;
            // An HttpClient, when given, sends the request; otherwise HttpURLConnection does, with
            // the same headers and Range.
            if (client != null) {
                HttpGet get = new HttpGet(url);
                addHeaders(get);
                // With 1000 bytes on disk this asks for "bytes=1000-".
                if (completedSize > 0) get.setHeader("Range", "bytes=" + completedSize + "-");
                HttpResponse response = client.execute(get);
                code = response.getStatusLine().getStatusCode();
                remaining = response.getEntity().getContentLength();
                in = response.getEntity().getContent();
            } else {
                connection = (HttpURLConnection) new URL(url).openConnection();
                if (headers != null) {
                    for (Header h : headers) connection.setRequestProperty(h.getName(), h.getValue());
                }
                if (completedSize > 0) connection.setRequestProperty("Range", "bytes=" + completedSize + "-");
                code = connection.getResponseCode();
                remaining = connection.getContentLengthLong();
                in = connection.getInputStream();
            }
            // Thrown to the catch below, so a 4xx or 5xx reply ends in onError.
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            // With completedSize at 0 the stream below opens without append, so a 200 reply
            // truncates the temp file and rewrites it.
            if (code != 206) {
                // the server sent the whole file again
                completedSize = 0;
            }
            // The content length counts only what is left: 1000 bytes kept plus a 206 reply of
            // 4000 gives 5000; an unknown length (-1) leaves the total at -1.
            totalSize = remaining < 0 ? -1 : completedSize + remaining;
            final long done = completedSize, total = totalSize;
            // A true answer sets stopped before any read, so no byte is copied and the task ends
            // in the stopped branch.
            if (listener.confirmDownload(taskId, context, done, total)) {
                stopped = true;
            }
            File parent = temp.getParentFile();
            if (parent != null) parent.mkdirs();
            long start = System.currentTimeMillis();
            long startSize = completedSize;
            try (OutputStream out = new FileOutputStream(temp, completedSize > 0)) {
                byte[] buffer = new byte[8192];
                int n;
                long lastReport = 0;
                // stopped is checked before every read, so pause() or cancel() take hold at the
                // next buffer.
                while (!stopped && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    completedSize += n;
                    long now = System.currentTimeMillis();
                    // At most one report per 300 ms; lastReport starts at 0, so the first buffer
                    // is always reported.
                    if (now - lastReport >= 300) {
                        lastReport = now;
                        final long c = completedSize, t = totalSize;
                        // Bytes per second of this run alone, leaving resumed bytes out: 600000
                        // bytes in 1500 ms gives 400000; max(1, ...) keeps the first millisecond
                        // from dividing by zero.
                        final long speed = (c - startSize) * 1000 / Math.max(1, now - start);
                        post(() -> listener.onProgress(taskId, c, t, speed));
                    }
                }
            }
            // A cancelled task also ends as STATUS_PAUSED with onStopped, but without its temp
            // file.
            if (stopped) {
                status = STATUS_PAUSED;
                if (canceled) temp.delete();
                post(() -> listener.onStopped(taskId));
                return;
            }
            File target = new File(savePath);
            target.delete();
            if (!temp.renameTo(target)) {
                throw new IOException("can't move " + temp + " to " + target);
            }
            status = STATUS_FINISHED;
            final long c = completedSize;
            post(() -> {
                // The total passed equals the bytes written, so listeners see a full bar even when
                // the length was unknown.
                listener.onProgress(taskId, c, c, 0);
                listener.onCompleted(taskId);
            });
        } catch (final Exception e) {
            status = STATUS_ERROR;
            post(() -> listener.onError(taskId, e));
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) connection.disconnect();
            // Reached on every way out of run(), including the return after a pause.
            DownloadManager.onTaskEnded(this);
        }
    }

    public void addHeaders(HttpGet get) {
        if (headers != null) {
            for (Header h : headers) get.addHeader(h);
        }
    }

    public static void post(Runnable r) {
        mainHandler.post(r);
    }
}
