/*
 * Declares a configurable file download: the url, file name and target directory are set before
 * start, which reports start, progress, errors and completion through a callback, and cancel stops
 * it.
 */
package app.download2;

import java.io.File;

public interface DownloadController {

    void setUrl(String url);

    void setFileName(String name);

    void setDirectory(String directory);

    void cancel();

    void start(DownloadCallback callback);

    interface DownloadCallback {
        void onStart(String url);

        void onError(String url, String reason);

        void onProgress(String url, long currentLength, long totalLength);

        void onComplete(String url, File target);
    }
}
