package com.elnoren.mobile.downloadcenter.download;

/** The state of a download task; its name is what the download table stores. */
public enum DownloadState {
    INITIALIZE,
    DOWNLOADING,
    PAUSE,
    FAILED,
    FINISHED
}
