/*
 * Static helpers that put a book on the shelf, download it and show the follow-up dialogs.
 * addBookToShelf first checks the shelf for a finished download. If there is none, a background
 * job records the book in the book and shelf stores and queues a server sync. AddBookCallback then
 * shows a dialog and either downloads at once or waits for a URL from a BookCoverProvider.
 * downloadBook waits for the download provider to connect before it hands the book over, and the
 * dialogs lead back to the bookshelf screen or open the book.
 */
package com.elnoren.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.elnoren.bookshelf.dao.BookSync;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.dao.BookDao;
import com.elnoren.dao.ShelfDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.document.BookWeb;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.gartetor.util.StringUtils3;

import app.util4.CommonUtils2;
import app.book.BookPathUtils;
import app.book.BookUtils;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookshelfHelper {

    public static void startDownload(Activity activity, ShelfDao shelfDao, BookDownloadProvider provider, Book book) {
        downloadBook(activity, shelfDao, provider, book);
    }

    public static void syncBook(Context context, Book book) {
        syncBookToServer(context, book);
    }


    /**
     * When the shelf already holds a finished copy, checkDownloadComplete has shown its dialog and
     * nothing else happens. Otherwise no dialog appears until the background job reaches
     * AddBookCallback.
     */
    public static void addBookToShelf(AppCompatActivity activity, Book book, BookCoverProvider downloadUrlGetter) {
        BookDao bookDao = new SqliteBookDao(activity);
        ShelfDao shelfDao = new SqliteShelfDao(activity);
        boolean alreadyDownload = BookshelfHelper.checkDownloadComplete(activity, book.ssid);
        if (alreadyDownload) {
            return;
        }
        // The provider is attached before the background job is submitted, so its connection can
        // be set up while the job runs; downloadBook later polls isConnected.
        BookDownloadProvider provider = new BookDownloadProvider();
        provider.attach(activity);
        // The observer removes itself on ON_DESTROY, where the provider is unbound.
        activity.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    activity.getLifecycle().removeObserver(this);
                    provider.release();
                }
            }
        });

        // The background work resolves the book path and the sync through the application context
        // rather than through the activity.
        Context applicationContext = activity.getApplicationContext();

        JobFactory.createRetryJob().submit(new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() {
                // The path is set before the inserts, so the book object passed to both stores and
                // to the sync already carries it.
                book.setBookPath(BookUtils.getBookFile(applicationContext, book).getAbsolutePath());
                // Only a book missing from the book store is inserted and synced. The work returns
                // null in both cases, so the callback cannot tell a new book from an existing one.
                if (!bookDao.exist(book.ssid)) {
                    bookDao.insertIfNotExist(book);
                    // The shelf entry is checked separately, so a book already on the shelf gets
                    // no second entry.
                    if (!shelfDao.isExist(book.ssid)) {
                        shelfDao.insertShelfAddBook(book);
                    }
                    BookshelfHelper.syncBook(applicationContext, book);
                }
                return null;
            }
        }).enqueueWithLifecycle(activity, new AddBookCallback(activity, downloadUrlGetter, book, shelfDao, provider));
    }


    /**
     * Carries what the post-insert step needs: the activity for dialogs and lifecycle, the
     * optional URL getter, the book, the shelf store and the provider attached in addBookToShelf.
     */
    public static class AddBookCallback implements TaskCallback<Void> {

        private final AppCompatActivity activity;
        private final BookCoverProvider downloadUrlGetter;
        private final Book book;
        private final ShelfDao shelfDao;
        private final BookDownloadProvider downloadProvider;

        public AddBookCallback(AppCompatActivity activity, BookCoverProvider downloadUrlGetter, Book book, ShelfDao shelfDao, BookDownloadProvider downloadProvider) {
            this.activity = activity;
            this.downloadUrlGetter = downloadUrlGetter;
            this.book = book;
            this.shelfDao = shelfDao;
            this.downloadProvider = downloadProvider;
        }

        @Override
        public void onComplete(Void params) {
            // The dialog is shown before any download starts, whichever branch follows.
            BookshelfHelper.showAlreadyAddedDialog(activity);
            // With a URL getter, the download starts once the URL arrives.
            if (downloadUrlGetter != null) {
                // The observer is tied to the activity lifecycle and also guards against a
                // finishing activity itself.
                downloadUrlGetter.getCoverUrl(book).observe(activity, new DownloadUrlObserver(this));
            } else {
                // Without a URL getter, the book downloads with the URL fields it already has.
                BookshelfHelper.startDownload(activity, shelfDao, downloadProvider, book);
            }
        }

        @Override
        public void onError(Throwable reason) {

        }

        /**
         * Starts the download at most once per observer. downloadStarted stays true after the
         * first non-blank URL, so later LiveData emissions are ignored.
         */
        private class DownloadUrlObserver implements Observer<String> {

            private final AddBookCallback callback;
            private boolean downloadStarted;

            public DownloadUrlObserver(AddBookCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onChanged(@Nullable String downloadUrl) {
                if (downloadStarted || callback.activity == null || callback.activity.isFinishing()) {
                    return;
                }
                // A blank URL returns without setting downloadStarted, so a later non-blank value
                // can still start the download.
                if (CommonUtils2.isBlank(downloadUrl)) {
                    return;
                }
                // The same URL is written to both the protocol and the pdz URL fields before the
                // book reaches downloadBook.
                callback.book.setBookProtocol(downloadUrl);
                callback.book.setPdzUrl(downloadUrl);
                downloadStarted = true;
                BookshelfHelper.startDownload(callback.activity, callback.shelfDao, callback.downloadProvider, callback.book);
            }
        }
    }

    /**
     * Blocks the calling thread while it waits. If the provider connects at the third check, the
     * loop has slept twice, about two seconds; if it never connects, tryCount reaches 5 after the
     * fifth one-second sleep and the loop gives up.
     */
    public static void downloadBook(Activity activity, ShelfDao shelfDao, BookDownloadProvider downloadProvider, Book book) {
        // Wait up to five times for the download service to connect.
        int tryCount = 0;
        while (!downloadProvider.isConnected()) {
            tryCount++;
            SystemClock.sleep(1000L);
            if (tryCount == 5) {
                break;
            }
        }
        // Connection is checked again because the break leaves the loop without it. A finishing
        // activity also cancels the download.
        if (!downloadProvider.isConnected() || activity.isFinishing()) {
            return;
        }
        // No listener is passed, so nothing here learns about download progress or failure.
        downloadProvider.downloadBookWithListener(book, shelfDao, null);

        // downloadCover is called with the book file's path only when no file exists there yet and
        // the book has a non-empty cover value.
        File file = BookPathUtils.getBookFile(activity, book);
        if (!file.exists()) {
            if (!StringUtils3.isEmpty(book.cover)) {
                downloadProvider.downloadCover(activity, book.ssid, book.cover, file.getAbsolutePath());
            }
        }
    }

    public static void handleBookWeb(AppCompatActivity activity, BookWeb bookWeb) {
    }

    /**
     * A shelf record with completed equal to 1 counts as finished. The dialog is shown as a side
     * effect, so a true result means it is already on screen. A missing record gives false.
     */
    public static boolean checkDownloadComplete(Activity activity, String bookSsid) {
        Book book = new SqliteShelfDao(activity).get(bookSsid, SqliteShelfDao.BOOK_INFO_MAPPER);
        if (book != null && book.completed == 1) {
            BookshelfHelper.showDownloadCompleteDialog(activity, book);
            return true;
        }
        return false;
    }

    public static Book getBookFromShelf(Context context, String ssid) {
        return new SqliteShelfDao(context).get(ssid, SqliteShelfDao.BOOK_INFO_MAPPER);
    }

    /**
     * A blank ssid counts as existing, so the result is true without a store lookup.
     */
    public static boolean isBookExist(Context context, String ssid) {
        BookDao bookDao = new SqliteBookDao(context);
        return CommonUtils2.isBlank(ssid) || bookDao.exist(ssid);
    }

    public static void openBook(Context context, Book book) {
        // A null intent means the book cannot be opened, and the method then does nothing.
        Intent intent = BookUtils.createOpenIntentQuietly(true, context, book);
        if (intent != null) {
            // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    public static void openBookshelf(Activity activity) {
        Intent intent = new Intent(activity, BookshelfActivity.class);
        activity.startActivity(intent);
    }

    public static void showAlreadyAddedDialog(Activity activity) {
        String message = activity.getString(R.string.already_add_to_bookshelf);
        BookshelfHelper.showMessageDialog(activity, message);
    }

    /**
     * The positive button opens the bookshelf screen; the negative button has no listener.
     */
    public static void showMessageDialog(Activity activity, String message) {
        new CustomerDialog(activity)
                .addMessage(message)
                .setPositiveButton(R.string.goto_bookshelf, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BookshelfHelper.openBookshelf(activity);
                    }
                })
                .setNegativeButton(R.string.i_know, null)
                .show();
    }

    public static void showDownloadCompleteDialog(Activity activity, Book book) {
        new CustomerDialog(activity)
                .addMessage(String.format(activity.getString(R.string.download_book_complete_message), book.getTitleWithoutExt()))
                .setNegativeButton(R.string.i_know_download_book, null)
                .setPositiveButton(R.string.read_immediately, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BookshelfHelper.openBook(activity, book);
                    }
                })
                .show();
    }

    /**
     * Builds one sync record for the current account, keyed by the book's ssid with its extras as
     * content and fixed source and operate codes. The record is merged into ShelfSyncManager on
     * the caller's thread, then syncShelf runs on a new thread with the application context.
     */
    public static void syncBookToServer(Context context, Book book) {
        BookSync sync = new BookSync();
        sync.setUid(AccountManager.getInstance().getAccount().getUid());
        sync.setSource(14);
        sync.setOperate(1);
        sync.setKey(book.ssid);
        sync.setContent(book.extras);
        List<BookSync> bookSyncs = new ArrayList<>();
        bookSyncs.add(sync);
        ShelfSyncManager.getInstance().mergeBookSyncs(context, bookSyncs);
        Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ShelfSyncManager.getInstance().syncShelf(appContext);
            }
        }).start();
    }

}
