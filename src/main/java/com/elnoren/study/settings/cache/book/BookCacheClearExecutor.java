/*
 * Removes one book from the device and reports the bytes freed. getSize does the work: it pauses
 * the book's download, deletes its files through clearBookFiles and deleteRecursively (or hands
 * sources 13 and 12 to the bookshelf manager), drops its shelf, recent and download rows, merges a
 * sync entry built by BookCacheFactory, and finally runs the optional delete callback. The book,
 * context and DAOs are fixed at construction, so each executor serves a single book.
 */
package com.elnoren.study.settings.cache.book;

import android.content.Context;

import com.elnoren.bookshelf.BookDirectories;
import com.elnoren.bookshelf.BookshelfManager;
import com.elnoren.bookshelf.ShelfSyncManager;
import com.elnoren.bookshelf.dao.BookSync;
import com.elnoren.dao.BookDao;
import com.elnoren.dao.RecentBookDao;
import com.elnoren.dao.ShelfDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadManager;

import cache.Clearable;
import cache.SizeProvider;
import app.download.store.DownloadDao;
import app.util4.CommonUtils2;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class BookCacheClearExecutor implements SizeProvider {

    public Context appContext;
    public Book book;

    public BookDao bookDao;
    public ShelfDao shelfDao;
    public RecentBookDao fileDao;

    public Clearable deleteCallback;

    public BookCacheClearExecutor(Context context, Book book) {
        // Holds the application context so the executor keeps no reference to the caller's
        // context.
        appContext = context.getApplicationContext();
        this.book = book;

        bookDao = new SqliteBookDao(context);
        shelfDao = new SqliteShelfDao(context);
        fileDao = new com.elnoren.bookshelf.dao.RecentBookDao(context);
    }

    /**
     * The call deletes the book as a side effect; the result counts only files whose delete
     * succeeded, so it is 0 when neither the book file nor its folder exists.
     */
    @Override
    public long getSize() {

        long size = 0;

        // 停止下载
        DownloadManager.pauseTask(book.getSsid());
        // Sources 13 and 12 are passed to deleteBook on the bookshelf manager, only when a book
        // info row exists; that path counts no freed bytes.
        if (book.book_source != 13 && book.book_source != 12) {
            // The flag 2 goes into both the shelf row and the in-memory book so the two agree
            // before the files are removed.
            shelfDao.updateCompletedFlag(book.getSsid(), 2);
            book.completed = 2;
            size = clearBookFiles(book);
        } else {
            Book bookInfo = bookDao.get(book.ssid, SqliteBookDao.BOOK_INFO_MAPPER);
            if (bookInfo != null) {
                BookshelfManager.getInstance().deleteBook(appContext, bookInfo);
            }
        }
        // 删除下载
        shelfDao.delete(book.ssid);
        fileDao.delete(book.ssid);
        DownloadDao.getInstance(appContext).deleteById(book.ssid);

        // 删除同步
        List<BookSync> syncList = new ArrayList<>();
        // One sync entry is merged, with operate 0 and this book's source.
        syncList.add(BookCacheFactory.createBookSync(appContext, book));
        ShelfSyncManager.getInstance().mergeBookSyncs(appContext, syncList);

        // Runs only after every row is removed; the default BookDeleteCallback starts a shelf sync
        // on its own thread, so this call does not wait for it.
        if (deleteCallback != null) {
            deleteCallback.clear();
        }
        return size;
    }

    /**
     * Returns 0 for null or missing input, a file's length if its delete succeeds, and for a
     * directory the summed lengths of files deleted beneath it; exceptions are printed and
     * skipped.
     */
    public final long deleteRecursively(File file) {

        long size = 0;

        if (file != null && file.exists()) {
            if (file.isFile()) {
                try {
                    // The length is read before deleting because a deleted file reports 0.
                    long length = file.length();
                    if (file.delete()) {
                        size += length;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Queue<File> queue = new ArrayDeque<>();
                queue.add(file);
                File currentFile;
                // Each directory is listed once and every child is removed through
                // deleteRecursively, so nested content goes first and only file lengths are
                // added to the total.
                while (!queue.isEmpty()) {
                    currentFile = queue.poll();
                    File[] fileList = currentFile.listFiles();
                    if (fileList != null && fileList.length > 0) {
                        for (File child : fileList) {
                            try {
                                size += deleteRecursively(child);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // 删除当前目录
                    try {
                        // A directory delete succeeds only once its children are gone, and it adds
                        // nothing to the total.
                        currentFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return size;
    }

    /**
     * Deletes both the file at the stored book path and the ssid-named folder under the book
     * directory when either exists; deleteRecursively returns 0 for a null or missing one, so with
     * a blank path only the folder counts.
     */
    public final long clearBookFiles(Book book) {

        long size = 0;
        File tmpDir = new File(BookDirectories.getBookDirectory(appContext).getDirectory(), book.getSsid());
        File bookFile = null;
        String mBookPath = book.getBookPath();
        if (!CommonUtils2.isBlank(mBookPath)) {
            bookFile = new File(mBookPath);
        }

        if (tmpDir.exists() || (bookFile != null && bookFile.exists())) {
            size += deleteRecursively(bookFile);
            size += deleteRecursively(tmpDir);
        }
        return size;
    }

    public void setDeleteCallback(Clearable deletedCallback) {
        this.deleteCallback = deletedCallback;
    }
}
