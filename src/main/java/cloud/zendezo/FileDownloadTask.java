/*
 * Downloads one file with OkDownload behind the DownloadController interface. startDownload,
 * pauseDownload and resumeDownload only store the URL, file name and target directory. All three
 * must be called before setDownloadListener, which builds the DownloadTask from those values and
 * enqueues it. Data goes to a .temp file in that directory, which is renamed to the final name
 * when the task completes. A non-empty temp file adds a byte-range header for resuming, and
 * ProgressListener forwards OkDownload events to the controller's listener.
 */
package cloud.zendezo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import app.quanetix.DownloadController;
import app.net2.NetworkManager;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileDownloadTask implements DownloadController {
    public String downloadUrl;
    public String parentPath;
    public String fileName;

    public DownloadTask task;

    @Override
    public void startDownload(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    @Override
    public void pauseDownload(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void resumeDownload(String parentPath) {
        this.parentPath = parentPath;
    }

    @Override
    public void cancel() {
        if (task != null) {
            task.cancel();
        }
    }

    @Override
    public void setDownloadListener(DownloadController.DownloadListener downloadListener) {
        // Uses one connection, progress callbacks at most every 20 ms, and passIfAlreadyCompleted
        // false, so an already finished file is downloaded again instead of being reported
        // complete at once.
        task = new DownloadTask.Builder(downloadUrl,  getSaveDir())
                .setFilename(tempFileName())
                .setHeaderMapFields(buildHeaders())
                .setMinIntervalMillisCallbackProcess(20)
                .setConnectionCount(1)
                .setPassIfAlreadyCompleted(false)
                .build();
        task.enqueue(new ProgressListener(downloadListener));
    }

    public final File getSaveDir() {
        // Creates the directory tree when it is missing, so the task has a place to write.
        File file = new File(parentPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        return file;
    }

    public final String tempFileName() {
        // For example, "report.pdf" is written as "report.pdf.temp" until the download completes.
        return fileName+".temp";
    }

    public final Map<String, List<String>> buildHeaders() {
        Map<String, List<String>> headers = new HashMap<>();
        List<String> agentList = new ArrayList<>();
        agentList.add(NetworkManager.getUserAgent());
        List<String> languageList = new ArrayList<>();
        languageList.add(NetworkManager.getDefaultAcceptLanguage());
        headers.put("User-Agent", agentList);
        headers.put("Accept-Language", languageList);

        // 从已下载的临时文件长度处续传
        long sincePosition = getDownloadedLength();
        // getDownloadedLength gives -1 for a missing file and 0 for an empty one, and both skip
        // the header; a 1024-byte temp file gives "bytes=1024-".
        if (sincePosition > 0) {
            List<String> rangList = new ArrayList<>();
            rangList.add("bytes="+sincePosition+"-");
            headers.put("rang", rangList);
        }

        return headers;
    }

    /**
     * Length of the temp file in the target directory, or -1 when it does not exist.
     */
    public final long getDownloadedLength() {
        File temp = new File(parentPath, tempFileName());
        if (temp.exists()) {
            return temp.length();
        }
        return -1;
    }

    /**
     * Adapts OkDownload's listener to the controller's callback; each forward is skipped when the
     * callback is null.
     */
    public class ProgressListener extends DownloadListener1 {
        public DownloadController.DownloadListener callback;

        public ProgressListener(DownloadController.DownloadListener callback) {
            this.callback = callback;
        }

        @Override
        public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) { }

        @Override
        public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
            if (callback != null) {
                callback.onStart();
            }
        }

        @Override
        public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
            // Every retry is reported through onError with the cause's name, so the caller can see
            // errors for a task that keeps running.
            if (cause != null && callback != null) {
                callback.onError(cause.name());
            }
        }

        @Override
        public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
            super.connectEnd(task, blockIndex, responseCode, responseHeaderFields);
        }

        @Override
        public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {
            // On completion the temp file is renamed to the final name and onSuccess receives the
            // final file; if the temp file is missing, no callback fires. Other end causes report
            // the exception message only when an exception is present.
            if (cause == EndCause.COMPLETED) {
                File temp = new File(parentPath, tempFileName());
                if (temp.exists()) {
                    File saveFile = new File(parentPath, fileName);
                    temp.renameTo(saveFile);
                    if (callback != null) {
                        callback.onSuccess(saveFile);
                    }
                }
            } else {
                if (realCause != null && callback != null) {
                    callback.onError(realCause.getMessage());
                }
            }
        }

        @Override
        public void progress(@NonNull DownloadTask task, long total, long totalLength) {
            // total is the bytes received so far and totalLength the expected size, both passed on
            // unchanged.
            if (callback != null) {
                callback.onProgress(total, totalLength);
            }
        }
    }

}
