package com.elnoren.mobile.downloadcenter.download;

/**
 * Progress and state callbacks for download tasks, each one identified by the task id string.
 */
public interface DownloadListener {
    /**
     * 开始下载
     *
     * @param id the task taskId
     */
    void onStart2(String id);

    /**
     * 暂停下载
     *
     * @param id the task id
     */
    void onPause2(String id);

    /**
     * 完成下载
     *
     * @param id the task taskId
     */
    void onComplete(String id);

    /**
     * 下载进度监听
     *
     * @param finishedSize   下载大小
     * @param totalSize      总大小
     * @param percent        百分比
     * @param id the task taskId
     */
    void onProgress(long finishedSize, long totalSize, int percent, String id);

    /**
     * 下载错误回调
     *
     * @param e the exception for download error.
     */
    void onError(String e, String id);

    /**
     * 取消下载
     *
     * @param id the task id
     */
    void onCancel(String id);
}
