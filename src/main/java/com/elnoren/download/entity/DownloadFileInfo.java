package com.elnoren.download.entity;

/**
 * What is stored of a download: its id, url and how many of its bytes are on disk of how many.
 */
public class DownloadFileInfo {
    public String id;
    public String url;
    public long existLen;
    public long totalLen;

    public DownloadFileInfo() {
    }

    public DownloadFileInfo(DownloadFileInfo info) {
        if (info != null) {
            id = info.id;
            url = info.url;
            existLen = info.existLen;
            totalLen = info.totalLen;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getExistLen() {
        return existLen;
    }

    public void setExistLen(long existLen) {
        this.existLen = existLen;
    }

    public long getTotalLen() {
        return totalLen;
    }

    public void setTotalLen(long totalLen) {
        this.totalLen = totalLen;
    }
}
