/*
 * Downloads a file to a given path with the OkDownload library and reports only the outcome to a
 * DownloadCallback, keyed by the caller's task id. The task sends the app's user-agent and
 * accept-language headers, uses a single connection and does not skip downloads that were already
 * completed. All connection and progress events are ignored. On completion it reports the path if
 * the file exists and a cancel otherwise; on error it logs and reports a cancel.
 */
package com.elnoren.mobile.librarys.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.callbacks.DownloadStarter;
import app.net2.NetworkManager;
import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.downloadcenter.download.DownloadCallback;
import com.gartetor.util.HttpUtil2;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditorDownloader implements DownloadStarter {
    @Override
    public void startDownload(String taskId, String url, File file, DownloadCallback listener) {
        // A null target returns before any task is built, and the callback is never called.
        if (file == null) {
            return;
        }
        // OkDownload takes header values as lists, so each header here gets a one-entry list.
        Map<String, List<String>> headers = new HashMap<>();

        List<String> userAgentValue = new ArrayList<>();
        userAgentValue.add(HttpUtil2.USER_AGENT);

        List<String> acceptLanguageValue = new ArrayList<>();
        acceptLanguageValue.add(NetworkManager.getDefaultAcceptLanguage());

        headers.put("User-Agent", userAgentValue);
        headers.put("Accept-Language", acceptLanguageValue);

        // The builder takes directory and filename separately, so the parent directory and name
        // are split out of file and the download lands exactly at file's path.
        DownloadTask task = new DownloadTask
                .Builder(url, file.getParentFile()) // 基本下载资源信息
                .setFilename(file.getName()) // 文件名
                .setMinIntervalMillisCallbackProcess(30)
                .setPassIfAlreadyCompleted(false)
                .setHeaderMapFields(headers)
                .setConnectionCount(1)
                .build(); // 构建得到真正的下载任务

        // The tag carries taskId through to taskEnd, where it is turned back into a string with +
        // "", so a null taskId arrives as "null".
        task.setTag(taskId);
        task.enqueue(new com.liulishuo.okdownload.DownloadListener() {
            @Override
            public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
            }

            @Override
            public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
            }

            @Override
            public void connectTrialEnd(@NonNull DownloadTask task, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
            }

            @Override
            public void connectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> requestHeaderFields) {
            }

            @Override
            public void downloadFromBeginning(@NonNull DownloadTask task, @NonNull BreakpointInfo info, @NonNull ResumeFailedCause cause) {
            }

            @Override
            public void downloadFromBreakpoint(@NonNull DownloadTask task, @NonNull BreakpointInfo info) {
            }

            @Override
            public void fetchEnd(@NonNull DownloadTask task, int blockIndex, long contentLength) {
            }

            @Override
            public void fetchProgress(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {
            }

            @Override
            public void fetchStart(@NonNull DownloadTask task, int blockIndex, long contentLength) {
            }

            // Only COMPLETED and ERROR reach the listener; any other end cause, such as CANCELED,
            // finishes without a callback.
            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
                // A completed task is checked against the real file, and if the file is gone it is
                // reported as cancelled instead of complete.
                if (cause == EndCause.COMPLETED) {
                    if (file == null || !file.exists()) {
                        if (listener != null) {
                            listener.onCancel(task.getTag() + "");
                        }
                        return;
                    }
                    if (listener != null) {
                        listener.onComplete(file.getPath(), task.getTag() + "");
                    }
                } else if (cause == EndCause.ERROR) {
                    // The underlying exception, when present, is logged before the cancel is
                    // reported, so the callback alone cannot tell an error from a missing file.
                    LogFacade.createWriter().d("EditorUpdateManager", "---downLoadNewEditor--realCause==" + (realCause == null ? "" : realCause) + "---cause==" + cause);
                    if (listener != null) {
                        listener.onCancel(task.getTag() + "");
                    }
                }
            }

            @Override
            public void taskStart(@NonNull DownloadTask task) {
            }
        });
    }
}
