/*
 * Connects one download task to one shelf row. Downloader callbacks are posted to the handler,
 * where they update the state, error and byte counts held here and redraw the bound view holder.
 * On completion it marks the book finished in the shelf store. For books whose source value is 14
 * and whose file is EPUB, it also reads metadata and a cover on a background thread, then redraws
 * the whole item. setBook must be called before any callback or refresh, because completion and
 * the view-holder check both read the book. A view holder gets updates only while it still shows
 * the same ssid, and it is dropped when the lifecycle owner is destroyed.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.os.LifecycleAwareHandler;
import com.elnoren.dao.BookDao;
import com.elnoren.dao.ShelfDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadListener;
import com.elnoren.download.entity.DownloadFileInfo;
import com.elnoren.reader.epub.EpubInfoReader;
import com.elnoren.reader.epub.nativeapi.EpubInfo;
import com.elnoren.router.reader.bean.BookFormat;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.book.BookUtils;
import app.file.FileExtensionUtils;
import app.bitmap.BitmapUtils;

import java.io.File;
import java.util.Objects;

@NBSInstrumented
public class BookDownloadListener implements DownloadListener {

    public ShelfDao shelfDao;
    public BookDao bookDao;
    public Context context;
    public Handler handler;
    /**
     * Set to null on ON_DESTROY. All view access goes through getCurrentViewHolder, which also
     * checks the book.
     */
    public BookAdapter2.BookViewHolder viewHolder;

    /**
     * Target for progress numbers. updateProgress and onTotalLength do nothing while it is null.
     */
    public DownloadFileInfo downloadFileInfo;
    public Book book;

    /**
     * Keeps only the application context and builds the SQLite DAOs from it, so the listener holds
     * no activity reference. The observer and the handler tie view updates to the given lifecycle
     * owner.
     */
    public BookDownloadListener(Context context, LifecycleOwner lifecycleOwner) {
        this.context = context.getApplicationContext();
        shelfDao = new SqliteShelfDao(context.getApplicationContext());
        bookDao = new SqliteBookDao(context.getApplicationContext());

        lifecycleOwner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    // Removes itself and drops the holder, so callbacks that arrive after
                    // destruction no longer reach views of the destroyed screen.
                    source.getLifecycle().removeObserver(this);
                    viewHolder = null;
                }
            }
        });

        handler = new LifecycleAwareHandler(lifecycleOwner);
    }

    public static final String TAG = "BookDownloadListener";
    public static final int STATE_IDLE = 0;                // 下载闲置状态
    public static final int STATE_STARTED = 1;             // 下载开始
    public static final int STATE_PENDING = 2;             // 下载等待
    public static final int STATE_ERROR = 3;               // 下载错误
    /**
     * Becomes STARTED on start or restart, PENDING when pending, ERROR on error, and IDLE on
     * cancel, stop or completion. The view holder reads it through getState.
     */
    public int state = STATE_IDLE;
    /**
     * Set by showError and cleared only when a download starts or restarts, so a cancel after an
     * error keeps the last throwable.
     */
    public Throwable error;

    private void showError(String downloadId, Throwable throwable) {
        // A null throwable logs an empty message but is still stored as the error.
        LogFacade.createWriter().d(TAG, "onError id: " + downloadId + " error: " + (throwable != null ? throwable.getMessage() : ""));
        state = STATE_ERROR;
        error = throwable;
        refreshView();
    }

    public void attachPending(String id) {
        LogFacade.createWriter().d(TAG, "onPending id: " + id);
        state = STATE_PENDING;
        refreshView();
    }

    private void updateProgress(long existed, long total) {
        if (downloadFileInfo != null) {
            downloadFileInfo.setExistLen(existed);
            downloadFileInfo.setTotalLen(total);
            refreshView();
        }
    }

    public void attachStarted(String id) {
        LogFacade.createWriter().d(TAG, "onStart id: " + id);
        state = STATE_STARTED;
        error = null;
        refreshView();
    }

    private void onTotalLength(String id, long total, long existed) {
        LogFacade.createWriter().d(TAG, "onTotalLength id: " + id + " totalLength: " + total + " existLength: " + existed);
        if (downloadFileInfo != null) {
            downloadFileInfo.setExistLen(existed);
            downloadFileInfo.setTotalLen(total);
            refreshView();
        }
    }

    private void showCancelled(String id) {
        LogFacade.createWriter().d(TAG, "onCancel id: " + id);
        state = STATE_IDLE;
        refreshView();
    }

    private void cacheCover(File bookFile) {
        // The class-wide lock lets at most one cover extraction run at a time across all listener
        // instances. The item redraw is posted back to the handler only when saveEpubInfo found a
        // title or a cover.
        synchronized (BookDownloadListener.class) {
            if (saveEpubInfo(context, book, bookFile)) {
                handler.post(() -> refreshItem());
            }
        }
    }

    private void markCompleted() {
        // The holder's own book object is marked as well, since it may be a different instance
        // from this listener's book.
        BookAdapter2.BookViewHolder viewHolder = getCurrentViewHolder();
        if (viewHolder != null) {
            viewHolder.book.setCompleted(1);
        }
        refreshView();
    }

    @Override
    public void onStart(String id) {
        // Start and restart share one path, and that path also clears any earlier error.
        handler.post(() -> attachStarted(id));
    }

    @Override
    public void onRestart(String id) {
        handler.post(() -> attachStarted(id));
    }

    @Override
    public void onPrepare(String id) {

    }

    @Override
    public boolean confirmDownload(String id, Context context, long existed, long total) {
        // Posts the lengths reported before the transfer to the handler, and always returns false.
        handler.post(() -> onTotalLength(id, total, existed));
        return false;
    }

    @Override
    public void onProgress(String id, long existLength, long totalLength, long speed) {
        handler.post(() -> updateProgress(existLength, totalLength));
    }

    @Override
    public void onCompleted(String id) {
        LogFacade.createWriter().d(TAG, "onCompleted id: " + id);
        state = STATE_IDLE;
        book.setCompleted(1);
        // A positive downloadTime picks the overload that also stores that time. Zero or a
        // negative value uses the one-argument form.
        if (book.downloadTime > 0) {
            shelfDao.updateCompletedFlag(book.ssid, book.downloadTime);
        } else {
            shelfDao.updateCompletedFlag(book.ssid);
        }

        // 如果是epub书籍，则获取封面
        if (book.getBook_source() == 14) {
            File bookFile = BookUtils.resolveBookFile(BookDirectories.getBookDirectory(context).getDirectory(), book);

            BookFormat format = null;
            // format stays null when the file cannot be resolved or does not exist, and that skips
            // cover extraction.
            if (bookFile != null && bookFile.exists()) {
                format = BookFormat.get(FileExtensionUtils.getExtension(bookFile));
            }

            if (format != null && format.isEpub()) {
                // Reading the EPUB and writing the cover happen off the calling thread; see
                // cacheCover.
                new Thread(() -> cacheCover(bookFile)).start();
            }
        }

        handler.post(() -> markCompleted());
    }

    @Override
    public void onPending(String id) {
        handler.post(() -> attachPending(id));
    }

    @Override
    public void onError(String id, Throwable throwable) {
        handler.post(() -> showError(id, throwable));
    }

    @Override
    public void onCancel(String id) {
        handler.post(() -> showCancelled(id));
    }

    @Override
    public void onStopped(String id) {
        handler.post(() -> showCancelled(id));
    }

    public void setBook(Book book) {
        this.book = book;
    }

    public void setViewHolder(BookAdapter2.BookViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    public void setDownloadFileInfo(DownloadFileInfo info) {
        this.downloadFileInfo = info;
    }

    public final void refreshView() {
        BookAdapter2.BookViewHolder viewHolder = getCurrentViewHolder();
        if (viewHolder != null) {
            viewHolder.updateDownloadState();
        }
    }

    /**
     * Reads EPUB info and returns true when it has a title or non-empty cover data, whether or not
     * a cover is written or a stored book is found. The cover is saved as Cover.jpg in the book
     * folder only if that file does not exist yet. Decode or save failures are caught and printed,
     * and the metadata step still runs. Author and publisher are copied only where the stored
     * record has null, into both the stored and the in-memory book, with a single update call.
     * Example: title present, no cover bytes, stored author null gives a filled author and a
     * return of true.
     */
    public final boolean saveEpubInfo(Context context, Book book, File bookFile) {
        EpubInfo epubInfo = EpubInfoReader.read(context, bookFile, book.getSsid());
        if (epubInfo != null && (epubInfo.title != null || (epubInfo.coverData != null && epubInfo.coverData.length != 0))) {
            LogFacade.createWriter().defaultLogger().log("epubInfo: \n" + epubInfo.toString());
            try {
                File coverFile = new File(BookUtils.getBookFolder(context, book), "Cover.jpg");
                if (!coverFile.exists()) {
                    Bitmap coverBitmap = null;
                    if (epubInfo.coverData != null && epubInfo.coverData.length != 0) {
                        coverBitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(epubInfo.coverData, 0, epubInfo.coverData.length);
                    }
                    if (coverBitmap != null) {
                        BitmapUtils.saveBitmap(BookUtils.getBookFolder(context, book), "Cover.jpg", coverBitmap);
                        // The bitmap is recycled right after saving because it is not kept.
                        coverBitmap.recycle();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            boolean changed = false;
            Book bookOld = bookDao.getBook(book.getSsid());
            if (bookOld != null) {
                if (bookOld.getAuthor() == null) {
                    bookOld.setAuthor(epubInfo.creator);
                    book.setAuthor(epubInfo.creator);
                    changed = true;
                }
                if (bookOld.getPublisher() == null) {
                    bookOld.setPublisher(epubInfo.publisher);
                    book.setPublisher(epubInfo.publisher);
                    changed = true;
                }
                if (changed) {
                    bookDao.update(bookOld);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Redraws the whole row through the adapter, which rebinds the new cover, not only the
     * download state.
     */
    public final void refreshItem() {
        BookAdapter2.BookViewHolder viewHolder = getCurrentViewHolder();
        if (viewHolder != null) {
            if (viewHolder.adapter != null) {
                viewHolder.adapter.notifyItemChanged(viewHolder.getAdapterPosition());
            }
        }
    }

    public DownloadFileInfo getDownloadFileInfo() {
        return downloadFileInfo;
    }

    public Book getBook() {
        return book;
    }

    public int getState() {
        return state;
    }

    public Throwable getError() {
        return error;
    }

    @Nullable
    public BookAdapter2.BookViewHolder getCurrentViewHolder() {
        // A holder now bound to another book fails the ssid match, so updates from this download
        // never land on the wrong row. This reads book, so book must be set whenever a holder is
        // set.
        if (viewHolder != null && Objects.equals(viewHolder.book.getSsid(), book.getSsid())) {
            return viewHolder;
        }
        return null;
    }
}
