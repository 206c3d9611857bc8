/*
 * Implements DownloadController on top of the OkDownload library. start builds a download that
 * writes to the file name plus ".temp" inside the directory, sends user agent, language and
 * byte-range values, and registers a TaskListener that forwards library events to the caller's
 * callback. When the library reports completion, the temp file is renamed to the final name before
 * onComplete fires. The url, file name and directory must all be set before start, since the
 * builder and the file paths read them.
 */
package app.download2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.net2.NetworkManager;

import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import com.liulishuo.okdownload.core.listener.DownloadListener1;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadTask2 implements DownloadController {

    public String url;
    public String directory;
    public String fileName;
    public com.liulishuo.okdownload.DownloadTask task;
    public TaskListener listener;

    /**
     * Static accessors that TaskListener uses to read the outer holder's fields.
     */
    public static String getUrl(DownloadTask2 holder) {
        return holder.url;
    }

    public static String getTempName(DownloadTask2 holder) {
        return holder.getTempFileName();
    }

    public static String getDirectory(DownloadTask2 holder) {
        return holder.directory;
    }

    public static String getFileName(DownloadTask2 holder) {
        return holder.fileName;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void setFileName(String name) {
        this.fileName = name;
    }

    @Override
    public void setDirectory(String directory) {
        this.directory = directory;
    }

    @Override
    public void cancel() {
        // The callback is cleared before the task is canceled, so any end event raised by the
        // cancel does not reach the caller as an error.
        if (listener != null) {
            listener.setCallback(null);
        }
        if (task != null) {
            task.cancel();
        }
    }

    @Override
    public void start(DownloadCallback callback) {
        // Progress callbacks are throttled to at most one every 20 ms, and
        // setPassIfAlreadyCompleted(false) makes the library download again even when it considers
        // the file already complete. Each start replaces task and listener, so a later cancel
        // affects only the newest download.
        task = new com.liulishuo.okdownload.DownloadTask
                .Builder(url, getDownloadDir()).setFilename(getTempFileName())
                .setHeaderMapFields(getHeaders()).setMinIntervalMillisCallbackProcess(20)
                .setPassIfAlreadyCompleted(false).build();
        listener = new TaskListener();
        listener.setCallback(callback);
        task.enqueue(listener);
    }

    /**
     * Creates the directory, including any parents, when it is missing; a null directory makes the
     * File constructor throw.
     */
    public final File getDownloadDir() {
        File directoryFile = new File(directory);
        if (!directoryFile.exists()) {
            directoryFile.mkdirs();
        }
        return directoryFile;
    }

    public final String getTempFileName() {
        return fileName + ".temp";
    }

    /**
     * Builds a new header map on each call. When a partial temp file exists, its length becomes an
     * open-ended byte range: a 1024-byte temp file yields "bytes=1024-", while an absent or empty
     * file adds nothing.
     */
    public final Map<String, List<String>> getHeaders() {
        Map<String, List<String>> headerMap = new HashMap<>();
        List<String> agentList = new ArrayList<>();
        agentList.add(NetworkManager.getUserAgent());
        List<String> languageList = new ArrayList<>();
        languageList.add(NetworkManager.getDefaultAcceptLanguage());
        headerMap.put("User-Agent", agentList);
        headerMap.put("Accept-Language", languageList);
        long tempLength = getTempFileLength();
        if (tempLength > 0) {
            List<String> rangeList = new ArrayList<>();
            rangeList.add("bytes=" + tempLength + "-");
            headerMap.put("rang", rangeList);
        }
        return headerMap;
    }

    /**
     * Returns -1 when the temp file is absent, which callers can tell apart from an empty file,
     * which returns 0.
     */
    public final long getTempFileLength() {
        File tempFile = new File(directory, getTempFileName());
        long result = -1L;
        if (tempFile.exists()) {
            result = tempFile.length();
        }
        return result;
    }

    /**
     * Bridges OkDownload's single-task listener to DownloadCallback. Every forwarded event checks
     * callback for null because cancel clears it.
     */
    public class TaskListener extends DownloadListener1 {

        public DownloadCallback callback;

        @Override
        public void connected(@NonNull com.liulishuo.okdownload.DownloadTask task, int infoRank, long contentLength, long currentLength) {

        }

        @Override
        public void taskStart(@NonNull com.liulishuo.okdownload.DownloadTask task, @NonNull Listener1Assist.Listener1Model info) {
            if (callback != null) callback.onStart(getUrl(DownloadTask2.this));
        }

        @Override
        public void retry(@NonNull com.liulishuo.okdownload.DownloadTask task, @NonNull ResumeFailedCause failedCause) {
            // The download starts over by itself after a resume failure, so no error is reported here.
        }

        @Override
        public void connectEnd(@NonNull com.liulishuo.okdownload.DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
            super.connectEnd(task, blockIndex, responseCode, responseHeaderFields);
        }

        @Override
        public void taskEnd(@NonNull com.liulishuo.okdownload.DownloadTask task, @NonNull EndCause cause, @Nullable Exception exception, @NonNull Listener1Assist.Listener1Model info) {
            // Completion is reported only when the temp file exists at the moment the event
            // arrives; if it is missing, neither onComplete nor onError fires.
            if (cause == EndCause.COMPLETED) {
                File tempFile = new File(getDirectory(DownloadTask2.this), getTempName(DownloadTask2.this));
                if (tempFile.exists()) {
                    File newFile = new File(getDirectory(DownloadTask2.this), getFileName(DownloadTask2.this));
                    tempFile.renameTo(newFile);
                    if (callback != null) callback.onComplete(getUrl(DownloadTask2.this), newFile);
                }
            } else {
                // Ending without completion reports the exception message, or the end cause name
                // when there is no exception.
                if (callback != null) {
                    callback.onError(getUrl(DownloadTask2.this), exception != null ? exception.getMessage() : cause.name());
                }
            }
        }

        @Override
        public void progress(@NonNull com.liulishuo.okdownload.DownloadTask task, long increaseBytes, long totalBytes) {
            if (callback != null) callback.onProgress(getUrl(DownloadTask2.this), increaseBytes, totalBytes);
        }

        public void setCallback(DownloadCallback callback) {
            this.callback = callback;
        }
    }
}
