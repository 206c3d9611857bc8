/*
 * Applies BookView's download messages to its views on this handler's looper thread, so download
 * callbacks from any thread never touch views directly. Each message code maps to one state:
 * reset, progress, paused, downloading, waiting, error or complete. They read the view's progress,
 * book and child views through BookView's static accessors. Completion also saves the completed
 * flag and download time through SqliteShelfDao, and it tells BookshelfManager to drop the book.
 * The progress, paused and downloading codes are ignored once the book is marked completed, so a
 * late message cannot redraw a finished book.
 */
package com.elnoren.bookshelf;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.elnoren.dao.SqliteShelfDao;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public class ProgressHandler extends Handler {
    public transient NBSRunnableInspect nbsHandler;
    /**
     * The single view whose indicators this handler drives; it is fixed at construction.
     */
    final BookView bookView;

    public ProgressHandler(final BookView bookView) {
        nbsHandler = new NBSRunnableInspect();
        this.bookView = bookView;
    }

    @Override
    public void handleMessage(Message msg) {
        // Every exit path, including the early returns, calls the matching suffix hook, so the
        // instrumentation hooks stay paired.
        NBSRunnableInstrumentation.preRunMethod(this);
        switch (msg.what) {
            // Shows the download area and the progress bar and starts the downloading cover state.
            case BookView.MSG_RESET:
                BookView.getLoadingInfoLayout(bookView).setVisibility(View.VISIBLE);
                BookView.getProgressBar(bookView).setVisibility(View.VISIBLE);
                bookView.getCoverDrawable().setDownloading(true);
                bookView.getCoverDrawable().setSelected(false);
                bookView.nameView.setVisibility(View.VISIBLE);
                break;
            case BookView.MSG_PROGRESS:
                if (BookView.getBookData(bookView).completed == 1){
                    NBSRunnableInstrumentation.sufRunMethod(this);
                    return;
                }

                // Drops any other queued progress messages, so a burst of updates is shown only
                // once.
                BookView.getUiHandler(bookView).removeMessages(BookView.MSG_PROGRESS);
                bookView.nameView.setVisibility(View.VISIBLE);
                BookView.getLoadSizeView(bookView).setVisibility(View.VISIBLE);
                BookView.getLoadStateView(bookView).setVisibility(View.INVISIBLE);
                // The percent is shown as text: a progress of 42 shows "42%". The bar is left
                // unchanged when progress is negative.
                BookView.getLoadSizeView(bookView).setText(String.format("%d%%", BookView.getProgress(bookView)));
                if (BookView.getProgress(bookView) >= 0){
                    BookView.getProgressBar(bookView).setProgress(BookView.getProgress(bookView));
                }
                break;
            case BookView.MSG_COMPLETE:
                // Marks the book complete in memory and in the shelf database. A positive
                // downloadTime, which onCompleted always sets, is saved with the flag.
                BookView.getBookData(bookView).completed = 1;
                if (BookView.getBookData(bookView).downloadTime > 0) {
                    new SqliteShelfDao(BookView.getAppContext(bookView)).updateCompletedFlag(BookView.getBookData(bookView).ssid, BookView.getBookData(bookView).downloadTime);
                } else {
                    new SqliteShelfDao(BookView.getAppContext(bookView)).updateCompletedFlag(BookView.getBookData(bookView).ssid);
                }
                // Restores the name's visibility from coverVisibility, which keeps it hidden for
                // the placeholder.
                bookView.nameView.setVisibility(BookView.getCoverVisibility(bookView));
                bookView.getCoverDrawable().setDownloading(false);
                bookView.getCoverDrawable().setSelected(false);
                BookView.getLoadingInfoLayout(bookView).setVisibility(View.GONE);
                BookView.getProgressBar(bookView).setVisibility(View.GONE);
                BookshelfManager.getInstance().removeBook(BookView.getBookData(bookView).ssid);
                BookView.updateDownloadTime(bookView, BookView.getBookData(bookView).downloadTime);
                break;
            // Paused look: the percent text is hidden and the state icon shown, while the text and
            // bar values are still refreshed for when downloading resumes.
            case BookView.MSG_PAUSED:
                if (BookView.getBookData(bookView).completed == 1){
                    NBSRunnableInstrumentation.sufRunMethod(this);
                    return;
                }

                bookView.getCoverDrawable().setSelected(true);
                bookView.getCoverDrawable().setDownloading(false);
                BookView.getLoadSizeView(bookView).setVisibility(View.INVISIBLE);
                BookView.getLoadSizeView(bookView).setText(String.format("%d%%", BookView.getProgress(bookView)));
                if (BookView.getProgress(bookView) >= 0){
                    BookView.getProgressBar(bookView).setProgress(BookView.getProgress(bookView));
                }
                BookView.getLoadStateView(bookView).setVisibility(View.VISIBLE);
                break;
            // Downloading look: the state icon is hidden, and the percent and bar are refreshed
            // and shown.
            case BookView.MSG_DOWNLOADING:
                if (BookView.getBookData(bookView).completed == 1){
                    NBSRunnableInstrumentation.sufRunMethod(this);
                    return;
                }

                bookView.getCoverDrawable().setSelected(false);
                bookView.getCoverDrawable().setDownloading(true);
                BookView.getLoadStateView(bookView).setVisibility(View.INVISIBLE);
                BookView.getLoadSizeView(bookView).setText(String.format("%d%%", BookView.getProgress(bookView)));
                if (BookView.getProgress(bookView) >= 0){
                    BookView.getProgressBar(bookView).setProgress(BookView.getProgress(bookView));
                }
                BookView.getLoadSizeView(bookView).setVisibility(View.VISIBLE);
                break;
            // Shows a fixed error label with the state icon and passes the Throwable to
            // BookshelfManager. Any non-Throwable message object is passed as null.
            case BookView.MSG_ERROR:
                bookView.getCoverDrawable().setSelected(true);
                bookView.getCoverDrawable().setDownloading(false);
                BookView.getLoadSizeView(bookView).setVisibility(View.VISIBLE);
                BookView.getLoadSizeView(bookView).setText("下载出错");
                BookView.getLoadStateView(bookView).setVisibility(View.VISIBLE);
                Object error = msg.obj;
                Throwable e = (error == null || !(error instanceof Throwable)) ? null : (Throwable) error;
                BookshelfManager.getInstance().onBookError(BookView.getAppContext(bookView), BookView.getBookData(bookView), e);
                break;
            // Changes only the label text; visibility and cover state stay as they were.
            case BookView.MSG_WAITING:
                BookView.getLoadSizeView(bookView).setText("等待下载");
                break;
            // Refreshes the text and bar values without changing any visibility or checking the
            // completed flag.
            case BookView.MSG_PROGRESS_UPDATE:
                BookView.getLoadSizeView(bookView).setText(String.format("%d%%", BookView.getProgress(bookView)));
                if (BookView.getProgress(bookView) >= 0){
                    BookView.getProgressBar(bookView).setProgress(BookView.getProgress(bookView));
                }
                break;
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
