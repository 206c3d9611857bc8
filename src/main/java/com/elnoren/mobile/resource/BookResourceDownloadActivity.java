/*
 * Screen that downloads the book passed in the intent and, when the download reports paused, opens
 * the cached file in the reader or in an external app. startDownload binds a BookDownloadProvider
 * to this activity. If the provider is already connected, the download starts at once; otherwise
 * the book waits in pendingBooks until readyListener's onReady takes it out and starts it. A
 * single BookOpenCallback, created on first use and shared by both paths, receives the download
 * events and finishes the activity. Back cancels the task before finishing, while onDestroy
 * registers the callback under the task id and then releases the provider.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.elnoren.document.Book;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.reader.CReader;
import com.elnoren.router.reader.bean.CBook;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.book.BookUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class BookResourceDownloadActivity extends BaseActivity implements CToolbar.OnActionClickListener {

    /**
     * Holds at most one book, because startDownload clears it before adding, and only while the
     * provider is not yet connected.
     */
    public List<Book> pendingBooks = new ArrayList<>();
    public BookDownloadProvider downloadProvider;
    public CToolbar toolbar;
    public final BookDownloadProvider.BookDownloadReadyCallback readyListener = new BookDownloadProvider.BookDownloadReadyCallback() {
        @Override
        public void onReady() {
            if (pendingBooks != null && !pendingBooks.isEmpty()) {
                // remove(0) takes the book out of the queue, so a later onReady does not start it
                // again.
                final Book book = pendingBooks.remove(0);
                // An existing callback is reused, so it stays bound to the book it was first built
                // for.
                if (callback == null) {
                    callback = new BookOpenCallback(book);
                }
                downloadProvider.downloadToCacheWithListener(book, callback);
            }
        }
    };
    /**
     * Set when a download starts; its book's ssid serves as the task id for both cancelling and
     * registering.
     */
    public BookOpenCallback callback;
    public NBSTraceUnit _nbs_trace;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cxbook_resource_download);
        Book book = (Book) getIntent().getSerializableExtra("book");
        // Without a book there is nothing to download, so the screen closes; the create-end
        // instrumentation call is still made before returning.
        if (book == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        setupToolbar(book);
        startDownload(book);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public final void stopAndFinish() {
        try {
            // Until a download has started, callback is null and there is nothing to cancel.
            if (downloadProvider != null && callback != null) {
                // The task id is the book's ssid as a string: ssid 12345 becomes "12345".
                final String id = String.valueOf(callback.book.ssid);
                downloadProvider.cancelTask(id);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        finish();
    }

    public final void startDownload(Book book) {
        downloadProvider = new BookDownloadProvider();
        downloadProvider.bindLifecycle(this, readyListener);
        downloadProvider.attach(this);
        // If the provider is not connected right after attach, the book is queued for
        // readyListener to start.
        if (downloadProvider.isConnected()) {
            if (callback == null) {
                callback = new BookOpenCallback(book);
            }
            downloadProvider.downloadToCacheWithListener(book, callback);
        } else {
            pendingBooks.clear();
            pendingBooks.add(book);
        }
    }

    public final void setupToolbar(Book book) {
        findViewById(R.id.view_loading);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(this);
        toolbar.setTitle(book.getTitle());
    }

    @Override
    public void onDestroy() {
        // Called before release so that registration still goes through the provider.
        saveDownloadState();
        if (downloadProvider != null) {
            downloadProvider.release();
        }
        super.onDestroy();
    }

    public final void saveDownloadState() {
        try {
            if (downloadProvider != null && callback != null) {
                // Uses the same task-id scheme as stopAndFinish.
                final String id = String.valueOf(callback.book.ssid);
                downloadProvider.registerListener(id, callback);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back cancels the running task, unlike the toolbar's left action, which only finishes.
        stopAndFinish();
    }

    @Override
    public void onActionClick(CToolbar toolbar, View v) {
        if (v == toolbar.getLeftAction()) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    public static void launch(Context context, Book book) {
        Intent i = new Intent(context, BookResourceDownloadActivity.class);
        i.putExtra("book", book);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    public static void openDownloadedBook(Activity activity, Book book, File file) {
        int bookType = book.bookType;
        // types 6..11 are opened by an external app via their mime type, the rest by the reader
        if (bookType >= 6 && bookType <= 11) {
            String mimeType = BookUtils.getMimeType(bookType);
            // A type with no mime type is not opened at all.
            if (!StringUtils3.isEmpty(mimeType)) {
                com.elnoren.mobile.dalnetia.DalneTiaFileUtils.openFileByMimeType(activity, file, mimeType);
            }
        } else {
            CBook cBook = BookUtils.toCBookWithFile(activity, book, file);
            // If no CBook can be built, nothing is opened.
            if (cBook != null) {
                CReader.openBook(activity, cBook);
            }
        }
    }

    /**
     * An inner class so its events can reach and finish this activity; the book it uses is the one
     * passed to the BookDownloadListener constructor.
     */
    public class BookOpenCallback extends BookDownloadListener {

        public BookOpenCallback(Book book) {
            super(book);
        }

        @Override
        public void onDownloadPaused(String taskId) {
            super.onDownloadPaused(taskId);
            try {
                File cacheDir = BookResourceDownloadActivity.this.getExternalCacheDir();
                // The path is rebuilt from the external cache dir, the ssid and the extension
                // indexed by bookType: ssid 42 gives <cache>/42 followed by Book.exts[bookType].
                File file = new File(cacheDir, book.ssid + Book.exts[book.bookType]);
                openDownloadedBook(BookResourceDownloadActivity.this, book, file);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // The screen finishes whether or not opening the file succeeded.
            BookResourceDownloadActivity.this.finish();
        }

        @Override
        public void onCompleted(String taskId) {
            super.onCompleted(taskId);
            // On completion the screen only closes; the file is opened only in onDownloadPaused.
            BookResourceDownloadActivity.this.finish();
        }
    }
}
