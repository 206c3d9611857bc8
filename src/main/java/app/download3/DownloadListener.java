/*
 * Reacts to the end of a download task that writes into a name ending in ".temp". On successful
 * completion it renames that temp file to the final name and passes the final file to the
 * callback; any other end cause produces an error text instead. Start, connect, retry and progress
 * events do nothing.
 */
package app.download3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.liulishuo.okdownload.core.listener.DownloadListener1;

import java.io.File;

public class DownloadListener extends DownloadListener1 {

    public String downloadPath;
    public String downloadName;
    public String tempName;
    public DownloadCallback callback;
    public DownloadListener(String path, String name, DownloadCallback cb){
        this.downloadPath = path;
        this.downloadName = name;
        // Must match the filename that DownloadManager.buildRequest gives the task, or the
        // completed temp file is not found.
        this.tempName = name + ".temp";
        this.callback = cb;
    }

    @Override
    public void connected(@NonNull DownloadTask task, int blockIndex, long currentOffset, long totalLength) {

    }

    @Override
    public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {

    }

    @Override
    public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {

    }

    @Override
    public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {
        if(cause == EndCause.COMPLETED){
            // The temp file sits in downloadPath, the same directory the manager uses as the
            // task's parent directory.
            File tempFile = new File(downloadPath, tempName);
            if(tempFile.exists()){
                File downloadFile = new File(downloadPath, downloadName);
                tempFile.renameTo(downloadFile);
                callback.onDownloaded(downloadFile);
            }
        }else{
            // Prefers the underlying exception's message; when there is no exception, the end
            // cause's constant name is sent.
            callback.onError(null != realCause ? realCause.getMessage() : cause.name());
        }
    }

    @Override
    public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {

    }
}
