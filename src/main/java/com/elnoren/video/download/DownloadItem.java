/*
 * Holds one video's download state for a list row and updates the row's views from download
 * callbacks. Each callback stores numbers or formatted text, then posts a message code to its
 * Handler, so the views are touched only on that Handler's thread, through UpdateHandler. Before
 * sending, any pending message with the same code is removed, which keeps at most one of each
 * queued and collapses bursts of progress into one redraw.
 */
package com.elnoren.video.download;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;

public class DownloadItem implements DownloadListener {
    public String seriesId;
    public String videoId;

    public TextView statusView;
    public ImageView coverView;
    public TextView nameView;
    public ProgressBar progressBar;

    public int downloadStatus;
    public int progressPercent;
    public int downloadedLength;
    public int totalLength;
    public String downloadedText;
    public String totalText;

    public static final int MSG_START = 0;
    public static final int MSG_PROGRESS = 1;
    public static final int MSG_COMPLETE = 2;
    public static final int MSG_PAUSE = 3;
    public static final int MSG_ERROR = 4;
    public static final int MSG_DELETE = 5;

    /**
     * The Handler binds to the Looper of the thread that creates this item, so items must be built
     * on a thread that has one.
     */
    public Handler handler = new UpdateHandler(this);

    public DownloadItem(String seriesId, String videoId) {
        this.seriesId = seriesId;
        this.videoId = videoId;
    }

    /**
     * Divides by the largest power of 1024 the count reaches and prints two decimals: 1536 gives
     * 1536/1024 = 1.5, so "1.50K"; 500 stays "500.00B".
     */
    public static String formatSize(int btyes) {
        float kb = 1024;
        float mb = kb * 1024;
        float gb = mb * 1024;
        float tb = gb * 1024;
        int s = btyes;
        float r = s;
        DecimalFormat df = new DecimalFormat("#,##0.00");
        String ext = "B";
        if (s >= tb) {
            r = s / tb;
            ext = "T";
        } else if (s >= gb) {
            r = s / gb;
            ext = "G";
        } else if (s >= mb) {
            r = s / mb;
            ext = "M";
        } else if (s >= kb) {
            r = s / kb;
            ext = "K";
        }
        return df.format(r) + ext;
    }

    @Override
    public void onPrepared(String videoId, int length) {
        this.totalLength = length <= 0 ? 0 : length;
        handler.removeMessages(MSG_START);
        handler.sendEmptyMessage(MSG_START);
    }

    @Override
    public void onCancel(String videoId) {
        handler.removeMessages(MSG_PAUSE);
        handler.sendEmptyMessage(MSG_PAUSE);
    }

    @Override
    public void onComplete(String videoId) {
        handler.removeMessages(MSG_COMPLETE);
        handler.sendEmptyMessage(MSG_COMPLETE);
    }

    @Override
    public void onError(String videoId, Exception e) {
        handler.removeMessages(MSG_ERROR);
        handler.sendEmptyMessage(MSG_ERROR);
    }

    @Override
    public void onStopped(String videoId) {
        handler.removeMessages(MSG_DELETE);
        handler.sendEmptyMessage(MSG_DELETE);
    }

    @Override
    public void onProgress(String videoId, int exist, int total) {
        if (exist < 0) {
            exist = 0;
        }
        if (total < 0) {
            total = 0;
        }
        // The 100L multiply runs in long, so exist * 100 cannot overflow int for files over about
        // 21 MB; exist 512 of total 2048 gives 51200/2048 = 25. A total of 0 gives 0 instead of
        // dividing by zero.
        this.progressPercent = total == 0 ? 0 : (int) ((float) (exist * 100L) / total);
        this.downloadedLength = exist;
        downloadedText = formatSize(exist);
        this.totalText = formatSize(total);
        handler.removeMessages(MSG_PROGRESS);
        handler.sendEmptyMessage(MSG_PROGRESS);
    }

    @Override
    public void onPaused(String videoId) {
        // Only records the status; nothing is posted, so the views keep their last state.
        downloadStatus = 3;
    }

    @Override
    public int hashCode() {
        // Hashes by videoId alone, which must be non-null whenever the item is hashed.
        return videoId.hashCode();
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void resetProgress() {

        if (progressBar != null) {
            progressBar.setProgress(0);
        }
    }

    public void hideView() {

        // coverView must already be set here, unlike the null-checked views in the other update
        // methods.
        this.coverView.setVisibility(View.GONE);
        downloadStatus = 0;
    }

    public void showError() {

    }

    public void reset() {

    }

    public void updateView() {
        // Status 1 shows "downloaded/total" text; status 2 keeps the bar at the last percent and
        // shows a paused label; any other status changes nothing.
        if (downloadStatus == 1) {
            if (progressBar != null) {
                progressBar.setProgress(progressPercent);
            }
            if (statusView != null) {
                statusView.setText(String.format("%s/%s", downloadedText, totalText));
            }
        } else if (downloadStatus == 2) {
            if (progressBar != null) {
                progressBar.setProgress(progressPercent);
            }
            if (statusView != null) {
                statusView.setText("已暂停");
            }
        }
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void dispose() {

    }
}
