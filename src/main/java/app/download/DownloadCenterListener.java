/*
 * Callbacks for a download row's option button, tap, delete action and long press, each given the
 * view and task.
 */
package app.download;

import android.view.View;

import com.elnoren.mobile.downloadcenter.download.DownloadTask;

public interface DownloadCenterListener {
    void onOptionClick(View view, DownloadTask item);

    void onItemClick(View view, DownloadTask item);

    void onDeleteClick(View view, DownloadTask item);

    void onItemLongClick(View view, DownloadTask item);
}
