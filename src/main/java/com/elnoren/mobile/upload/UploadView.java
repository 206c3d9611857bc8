/*
 * Shows one upload row with a title, size or percent text, a progress bar and a cancel button, and
 * receives task events through the DownloadListener methods. Most events first check that their id
 * matches the bound book's upid. They then store progress figures in fields and post a message
 * code to UploadViewHandler, which updates the widgets and calls the UploadActionListener. The
 * listener also hears when the view attaches to or detaches from a window. UploadListAdapter binds
 * a row by calling reset, setBook and showTitle in that order.
 */
package com.elnoren.mobile.upload;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.upload2.UploadManager;
import com.elnoren.download.DownloadListener;
import com.elnoren.mobile.R;
import com.elnoren.upload.entity.UploadFileInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.text.DecimalFormat;

@NBSInstrumented
public class UploadView extends LinearLayout implements View.OnClickListener,
        DownloadListener, UploadCallbacks.UploadViewCallback {

    /**
     * The id checks in the event methods call book.getUpid(), so they expect a book to be bound.
     */
    public UploadFileInfo book;
    public Button cancelButton;

    public TextView sizeView;
    public TextView titleView;
    public Context context = null;
    /**
     * Percent of the total, written by the event methods and read by the handler when it renders.
     */
    public int progress = 0;
    public long totalLength;
    public ProgressBar progressBar;
    public UploadCallbacks.UploadActionListener listener;
    public final String tag = UploadView.class.getSimpleName();
    /**
     * Byte counts such as "1.50K/2.00K", built in onProgress for the MSG_PROGRESS display.
     */
    public String progressText;
    /**
     * Message codes posted to handler. UploadViewHandler switches on them, matching MSG_PROGRESS
     * as the literal 1.
     */
    public static final int MSG_RESET = 0;
    public static final int MSG_PROGRESS = 1;
    public static final int MSG_FINISHED = 2;
    public static final int MSG_PROGRESS_TEXT = 3;
    public static final int MSG_RESUME = 4;
    public static final int MSG_START = 5;
    public static final int MSG_WAITING = 6;
    public static final int MSG_ERROR = 7;
    public static final int MSG_PROGRESS_ONLY = 8;

    /**
     * Handler's no-argument constructor binds it to the looper of the thread that builds the view,
     * so widget updates run there whichever thread reports events.
     */
    public Handler handler = new UploadViewHandler(this);

    public LayoutInflater inflater;

    public UploadView(Context context) {
        this(context, null);
    }

    public UploadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // listener is set during the adapter's bind, so a view attached before binding reports
        // nothing.
        if (listener != null) {
            listener.onViewAttached(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (listener != null) {
            listener.onViewDetached(this);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Only the cancel button is matched. The adapter also makes the row its own click
        // listener, and row clicks fall through here.
        if (v.getId() == R.id.btnCanceUpload) {
            listener.onCancelUpload(book);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Widgets are looked up only after inflation, so these fields stay null for a view built
        // without the layout.
        titleView = (TextView) findViewById(R.id.tvUploadtitle);
        sizeView = (TextView) findViewById(R.id.tvLoadSize);
        progressBar = (ProgressBar) findViewById(R.id.uploadProgressBar);
        cancelButton = (Button) findViewById(R.id.btnCanceUpload);
        cancelButton.setOnClickListener(this);
    }

    public static final DecimalFormat percentFormat = new DecimalFormat("#.#");
    public static final DecimalFormat sizeFormat = new DecimalFormat(
            "#,##0.00");

    /**
     * Divides by 1024 until under 1024 or the "T" suffix is reached, e.g. 1536 gives "1.50K".
     */
    public String formatFileSize(long size) {
        float fileSize = size;
        int index = 0;
        String subfix[] = new String[] { "B", "K", "M", "G", "T" };
        // index < 4 stops at "T", so larger values stay in terabytes. For example, 2048 T formats
        // as "2,048.00T".
        while (fileSize >= 1024 && index < 4) {
            fileSize /= 1024;
            index++;
        }
        return sizeFormat.format(fileSize) + subfix[index];
    }

    public String formatByteCount(long bytes) {
        // Truncates to one decimal with integer math. 1536 gives 1, ".", 512*10/1024=5 and "k", so
        // "1.5k". 3,145,728 gives "3.0M".
        if (bytes / 1024 > 0) {
            if (bytes / 1048576 > 0) {
                return (bytes / 1048576) + "."
                        + ((bytes % 1048576) * 10 / 1048576) + "M";
            }
            return (bytes / 1024) + "." + ((bytes % 1024) * 10 / 1024) + "k";
        }
        return bytes + "b";
    }

    public String formatProgress(long exsitBytes, long totalBytes) {
        // Both sides use formatFileSize, so 512 and 2048 give "512.00B/2.00K".
        return formatFileSize(exsitBytes) + "/" + formatFileSize(totalBytes);
    }

    public void showTitle(UploadFileInfo book) {
        titleView.setText(book.getTitle());
    }

    public void setBook(UploadFileInfo book) {
        this.book = book;
    }

    public void setEventAdapter(UploadCallbacks.UploadActionListener eventAdapter) {
        this.listener = eventAdapter;
    }

    public void reset() {
        // Clears only the book and the percent. The text and bar keep their last values until the
        // next message is handled.
        book = null;
        progress = 0;
    }

    @Override
    public void onRestart(String bookId) {
        // Posts without an id check, unlike the other event methods.
        handler.sendEmptyMessage(MSG_RESET);
    }

    @Override
    public void onWait(String bookId) {
        // Events for another id are dropped, because a recycled row can stay registered for an
        // earlier task through the adapter's bindBook.
        if (!bookId.equals(book.getUpid()))
            return;
        handler.sendEmptyMessage(MSG_WAITING);
    }

    @Override
    public void onStart(String bookId) {
        if (!bookId.equals(book.getUpid()))
            return;
        // The handler turns a start into onRetryUpload.
        handler.sendEmptyMessage(MSG_START);
    }

    /**
     * Like the other callbacks this drops callbacks for another book. A zero total yields 0% instead of
     * dividing by zero; e.g. 512 of 2048 gives 25.
     */
    @Override
    public boolean confirmDownload(String bookId, Context context, long startPosition, long total) {
        if (!bookId.equals(book.getUpid()))
            return false;
        this.totalLength = total;
        this.progress = total == 0 ? 0 : (int) ((float) (startPosition * 100L) / total);
        handler.sendEmptyMessage(MSG_PROGRESS_ONLY);
        return false;
    }

    @Override
    public void onProgress(String bookId, long start, long length, long speed) {
        if (!bookId.equals(book.getUpid())) {
            return;
        }
        this.totalLength = length;
        // Uses the same percent math as confirmDownload. Start 1536 of length 2048 gives 75 and
        // the text "1.50K/2.00K".
        this.progress = length == 0 ? 0 : (int) ((float) (start * 100L) / length);
        this.progressText = formatProgress(start, length);
        // A message is posted on every call. The handler removes any that are still queued when it
        // renders, so a burst of events redraws fewer times.
        handler.sendEmptyMessage(MSG_PROGRESS);
    }

    @Override
    public void onPrepare(String bookId) {
    }

    @Override
    public void onStopped(String bookId) {
    }

    @Override
    public void onError(String bookId, Throwable t) {
        if (!bookId.equals(book.getUpid()))
            return;
        handler.sendEmptyMessage(MSG_ERROR);
    }

    @Override
    public void onCompleted(String bookId) {
        if (!bookId.equals(book.getUpid()))
            return;
        handler.sendEmptyMessage(MSG_FINISHED);
        // Progress messages still queued are removed after MSG_FINISHED is posted, so no older
        // progress redraw runs after completion.
        handler.removeMessages(MSG_PROGRESS);
        handler.removeMessages(MSG_PROGRESS_TEXT);
        handler.removeMessages(MSG_RESUME);
    }

    @Override
    public void detachFromUpload() {
        // Passes this view to addTaskListener for the bound task. Does nothing when no book is
        // bound.
        if (book != null) {
            UploadManager.addTaskListener(book.getUpid(), this);
        }
    }

    @Override
    public void onUploadCleared() {

    }

    public UploadFileInfo getBook() {
        return book;
    }

    public ViewGroup getProcessContainer() {
        return this;
    }

}
