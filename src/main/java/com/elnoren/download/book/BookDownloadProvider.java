/*
 * Starts and controls downloads through a DownloadService binder that arrives asynchronously in
 * onServiceConnected. Each book method picks a target path, an HTTP client and a listener, then
 * passes an optional second observer along. Shelf books usually get a new BookDownloadListener,
 * while cache copies get ReaderDownloadListener or BookDownloadTask. Every call that touches
 * downloadService needs the binder to be connected first. bindLifecycle lets a lifecycle owner
 * register a callback that fires on connection and is dropped when the owner is destroyed, and
 * cover images bypass the service as CoverDownloadTask instances tracked by cover id.
 */
package com.elnoren.download.book;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnoren.dao.ShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.BookDownloadCallback;
import com.elnoren.download.CoverDownloadTask;
import com.elnoren.download.DownloadListener;
import com.elnoren.download.error.FileAlreadyExistException;
import com.elnoren.download.service.DownloadService;
import com.gartetor.util.StringUtils3;
import app.file.AppDirectories;
import document.download.BookDownloadTask;
import app.book.BookUtils;
import t5.BookActions;
import appinfo.AppInfo2;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;

public class BookDownloadProvider extends BaseDownloadProvider {
    /**
     * Null until onServiceConnected; calls made before then throw NullPointerException.
     */
    public DownloadService.DownloadBinder downloadService;

    /**
     * Keyed by cover id; an entry lives from start until the task's completion or error callback
     * removes it.
     */
    public Map<String, CoverDownloadTask> pendingDownloads = new HashMap<>();
    public BookDownloadReadyCallback readyCallback;

    public interface BookDownloadReadyCallback {
        void onReady();
    }

    @Override
    public String getActionName() {
        // Built from the app id, so different app ids use different action names.
        return AppInfo2.getAppId() + ".SsreaderBookDownloadManager";
    }

    /**
     * Fetches book.bookProtocol rather than pdzUrl into the zip path from getDownloadPath, with a
     * default client and no extra observer.
     */
    public void downloadBook(Book book, ShelfDao shelfDao) {
        DownloadListener listener = new BookDownloadListener(context, book, shelfDao);
        downloadService.downloadWithClient(
                book.ssid,
                book.bookProtocol,
                getDownloadPath(context, book),
                BookHttpClient.create(null, null, null),
                listener,
                null
        );
    }

    public void downloadBookWithListener(Book book, ShelfDao shelfDao, DownloadListener observer) {
        // Here a caller-supplied observer replaces the default listener instead of being passed
        // alongside it.
        if (observer == null) {
            observer = new BookDownloadListener(context, book, shelfDao);
        }
        downloadService.downloadWithClient(
                book.ssid,
                book.bookProtocol,
                getDownloadPath(context, book),
                BookHttpClient.create(null, null, null),
                observer,
                null
        );
    }

    public void attachListener(String id, DownloadListener callback) {
        downloadService.addListener(id, callback);
    }

    public void downloadToCache(Book book) {
        try {
            // Cache copies report through ReaderDownloadListener, which broadcasts on completion
            // instead of posting notifications.
            DownloadListener listener = new ReaderDownloadListener(context, book);
            // The target is <ssid><ext> in the external cache dir, with the extension taken from
            // Book.exts by bookType.
            downloadService.downloadWithClient(
                    book.ssid,
                    book.pdzUrl,
                    new File(context.getExternalCacheDir(), book.ssid + Book.exts[book.bookType]).getAbsolutePath(),
                    BookHttpClient.create(null, null, null),
                    listener,
                    null
            );
        } catch (Exception e) {
            // Any exception while building or starting the request is printed and swallowed, so
            // callers see no failure.
            e.printStackTrace();
        }
    }

    public void downloadBookToPath(Book book, ShelfDao shelfDao, DownloadListener observer) {
        // Same as downloadBookWithCredentials with the default user agent and no login.
        downloadBookWithCredentials(book, shelfDao, observer, null, null, null);
    }

    public void downloadBookWithCredentials(Book book, ShelfDao shelfDao, DownloadListener observer, String useragent, String loginName, String loginPw) {
        DownloadListener listener = new BookDownloadListener(context, book, shelfDao);
        // Uses book.bookPath when it is set, otherwise the file BookUtils derives. Credentials
        // apply only when both name and password are non-null.
        downloadService.downloadWithClient(book.ssid, book.pdzUrl,
                book.bookPath == null ? BookUtils.getBookFile(context, book).getAbsolutePath() : book.bookPath,
                BookHttpClient.create(useragent, loginName, loginPw), listener, observer);
    }

    public void downloadBookWithClient(Book book, ShelfDao shelfDao, HttpClient client, DownloadListener observer) {
        DownloadListener listener = new BookDownloadListener(context, book, shelfDao);
        // The caller's client is used as given, so none of BookHttpClient's defaults apply.
        downloadService.downloadWithClient(book.ssid, book.pdzUrl, BookUtils.getBookFile(context, book).getAbsolutePath(),
                client, listener, observer);
    }

    public void downloadBookWithHeaders(Book book, ShelfDao shelfDao, Header[] headers, DownloadListener observer) {
        DownloadListener listener = new BookDownloadListener(context, book, shelfDao);
        // Headers go to downloadWithHeaders, which takes no client argument.
        downloadService.downloadWithHeaders(book.ssid, book.pdzUrl, BookUtils.getBookFile(context, book).getAbsolutePath(),
                headers, listener, observer);
    }

    public void downloadToCacheWithListener(Book book, DownloadListener listener) {
        downloadService.downloadWithClient(
                book.ssid,
                book.pdzUrl,
                new File(context.getExternalCacheDir(), book.ssid + Book.exts[book.bookType]).getAbsolutePath(),
                BookHttpClient.create(null, null, null),
                listener,
                null
        );
    }

    public void downloadWithIds(Book book, ArrayList<String> mIds) {
        // BookDownloadTask is built with the id list and handed to the service as the listener.
        BookDownloadTask observer = new BookDownloadTask(context, book, mIds);

        downloadService.downloadWithClient(
                book.ssid,
                book.pdzUrl,
                new File(context.getExternalCacheDir(), book.ssid + Book.exts[book.bookType]).getAbsolutePath(),
                BookHttpClient.create(null, null, null),
                observer,
                null
        );
    }

    public void cancelTask(String task) {
        if (StringUtils3.isEmpty(task))
            return;

        downloadService.pauseTask(task);
    }

    public void pauseTask(String bookId) {
        downloadService.cancelTask(bookId);
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        // Super runs first, then the binder is stored before onReady, so the callback can already
        // start downloads.
        super.onServiceConnected(className, binder);
        downloadService = (DownloadService.DownloadBinder) binder;
        if (readyCallback != null)
            readyCallback.onReady();
    }

    @Override
    public void release() {
        // Cleared before super.release, so a later connection cannot call back into a released
        // owner.
        readyCallback = null;
        super.release();
    }

    public void downloadCover(final Context context, final String coverId, String coverUrl, String coverPath) {
        try {
            // A cover already in flight is not started twice.
            if (pendingDownloads.containsKey(coverId))
                return;

            CoverDownloadTask task = new CoverDownloadTask(context, coverUrl, coverPath);
            task.setCallback(new BookDownloadCallback() {
                @Override
                public void onCompleted(String id) {
                    Intent intent = new Intent(BookActions.ACTION_COVER_READY);
                    intent.putExtra("id", coverId);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    pendingDownloads.remove(coverId);
                }

                @Override
                public void onError(String id, Throwable msg) {
                    // An existing file counts as done and triggers the ready broadcast.
                    if (msg instanceof FileAlreadyExistException)
                        onCompleted(id);
                    // Removal runs on every error, including after onCompleted has already removed
                    // the entry.
                    pendingDownloads.remove(coverId);
                }
            });
            // Registered before execute, so a repeat call during the run hits the check above.
            pendingDownloads.put(coverId, task);
            task.execute(new Void[0]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the temp cache subdirectory, creates subscript inside it and names the file
     * <ssid>.zip; e.g. ssid 42 ends in subscript/42.zip.
     */
    public final String getDownloadPath(Context ctx, Book book) {
        return new File(AppDirectories.getCacheSubDirectory(ctx, "temp").createDirectory("subscript").getDirectory(),
                book.ssid + ".zip").getAbsolutePath();
    }

    public boolean isDownloading(String ssid) {
        return downloadService.isTaskRunning(ssid);
    }

    public void registerListener(String ssid, DownloadListener downloadListener) {
        downloadService.setListener(ssid, downloadListener);
    }

    public void bindLifecycle(LifecycleOwner owner, BookDownloadReadyCallback callback) {
        // Skipped for a null or destroyed owner, so that callback is never stored and never fires.
        if (owner != null && owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        // On destroy the callback is dropped and the observer removes itself, so
                        // onReady never reaches a dead owner.
                        readyCallback = null;
                        source.getLifecycle().removeObserver(this);
                    }
                }
            });

            // Stored after the observer is attached; it replaces any earlier callback.
            this.readyCallback = callback;
        }
    }
}
