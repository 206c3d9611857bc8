/*
 * Runs as its own thread for one block while FileDownloader's other threads fetch the rest. Each
 * thread reports its block total into the downloader's shared threadProgressMap, keyed by thread
 * id, and adds each chunk through addDownloadedLength. stopThread only raises a flag that the copy
 * loop checks between reads, so the thread ends at the next read rather than at once.
 */
package com.elnoren.video.download;

import com.gartetor.util.HttpUtil2;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;

import app.http.NetworkClient;
import okhttp3.Response;

/**
 * One of FileDownloader's threads: it fetches its block of the file (block threadId, of
 * blockSize bytes) with a range request and writes it at its place in the file, from downLength
 * on. A failed transfer leaves downLength at -1, so the downloader starts the block again.
 */
public class DownloadThread extends Thread {
    public final FileDownloader downloader;
    public final URL url;
    public final File saveFile;
    public final int blockSize;
    public final int threadId;
    public int downLength;
    public String fileId;
    /**
     * Volatile because other threads set stopped and read finish while this thread runs.
     */
    public volatile boolean finish = false;
    public volatile boolean stopped = false;

    public DownloadThread(FileDownloader downloader, URL url, File saveFile, int blockSize, int downLength, int threadId) {
        this.downloader = downloader;
        this.url = url;
        this.saveFile = saveFile;
        this.blockSize = blockSize;
        this.downLength = downLength;
        this.threadId = threadId;
    }

    @Override
    public void run() {
        // A resumed block whose whole size is already saved is marked finished without any
        // request.
        if (downLength >= blockSize) {
            finish = true;
            return;
        }
        // Thread ids count from 1. With blockSize 1000, threadId 2 and downLength 300, the request
        // asks for bytes 1300-1999, the inclusive end of block 2.
        int startPos = blockSize * (threadId - 1) + downLength;
        int endPos = blockSize * threadId - 1;
        // The file opens in rwd mode, so each content write reaches the storage device
        // synchronously; both the response and the file close when the block ends or fails.
        try (Response response = NetworkClient.newHttpRequest(url)
                .header("Range", "bytes=" + startPos + "-" + endPos)
                .header("User-agent", HttpUtil2.USER_AGENT)
                .get()
                .response();
             RandomAccessFile file = new RandomAccessFile(saveFile, "rwd")) {
            // A non-success status or a missing body becomes an exception, so it takes the same
            // failure path as a broken connection.
            if (!response.isSuccessful() || response.body() == null) {
                throw new java.io.IOException("HTTP " + response.code());
            }
            file.seek(startPos);
            InputStream in = response.body().byteStream();
            byte[] buffer = new byte[8192];
            int len;
            while (!stopped && (len = in.read(buffer)) != -1) {
                file.write(buffer, 0, len);
                downLength += len;
                downloader.threadProgressMap.put(threadId, downLength);
                downloader.addDownloadedLength(len);
            }
            // The block counts as finished only when the stream ran to its end; a stop leaves
            // finish false so the block can be resumed.
            finish = !stopped;
        } catch (Exception e) {
            downLength = -1;
        }
    }

    public void stopThread() {
        stopped = true;
    }

    public boolean isFinish() {
        return finish;
    }

    public int getDownLength() {
        return downLength;
    }

    public int getThreadId() {
        return threadId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
