/*
 * Events a file-sending server reports to its host: a connection, readiness with a port, the start
 * of each file, progress, success or failure, a reset, and a stop request.
 */
package com.elnoren.bookshelf.wifi;

public interface WifiSendCallback {
    void onConnected();

    void onServerReady(int port);

    void stopServer();

    void onTransferStarted(long fileSize);

    void onFileStarted(String displayName);

    void onProgress(long loadedSize, long fileSize);

    void onFileSent(String displayName);

    void onTransferFailed(Throwable e, String displayName);

    void onReset();
}
