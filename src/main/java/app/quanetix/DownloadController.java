/*
 * Controls downloads addressed by URL: start, pause and resume each take the URL, while cancel
 * takes none. The listener given to setDownloadListener receives start, byte progress, the
 * finished File or an error message.
 */
package app.quanetix;

import java.io.File;

public interface DownloadController {
    void startDownload(String downloadUrl);

    void pauseDownload(String downloadUrl);
    void resumeDownload(String downloadUrl);

    void cancel();

    void setDownloadListener(DownloadListener listener);

    interface DownloadListener {
        void onSuccess(File file);

        void onError(String err);

        void onProgress(long soFarBytes, long totalBytes);

        void onStart();
    }
}
