package com.elnoren.reader.util;

import com.liulishuo.okdownload.DownloadTask;

/**
 * Callbacks for an okdownload DownloadTask's lifecycle.
 */
public interface DownloadCallback {

    /**
     * Progress value as reported by the caller for this task.
     */
    void onProgress(DownloadTask downloadTask, int progress);

    /**
     * 下载开始
     *
     * @param dt 当前下载的downloadTask
     */
    void onStarted(DownloadTask dt);

    /**
     * 下载完成
     *
     * @param dt 下载完成的downloadTask
     */
    void onCompleted(DownloadTask dt);

    /**
     * 下载取消
     *
     * @param dt 取消的downloadTask
     */
    void onCancelled(DownloadTask dt);

    /**
     * 下载失败
     *
     * @param dt 失败的downloadTask
     */
    void onFailed(DownloadTask dt, String msg);
}
