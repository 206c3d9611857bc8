package com.elnoren.reader.pdz.download;

/**
 * 下载队列大于最大缓冲时下面数据的处理策略
 */
public enum DownloadOverflowStrategy {

    /**
     * 直接报错
     */
    Error,

    /**
     * 丢弃队列之前的下载
     */
    DropBefore,

    /**
     * 丢弃新的这一个
     */
    DropLast
}
