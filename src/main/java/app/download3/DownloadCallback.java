/*
 * Receives the outcome of one download, either the finished file or an error message.
 */
package app.download3;

import java.io.File;

public interface DownloadCallback {
    void onDownloaded(File file);

    void onError(String msg);
}
