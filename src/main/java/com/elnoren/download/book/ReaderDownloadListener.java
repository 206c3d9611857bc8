/*
 * Listens to a download of a book into the cache and reports results through the Book's completed
 * field and local broadcasts, not notifications. On completion, or when the file already exists,
 * it broadcasts ACTION_READER with the book. On a stop or any other error it marks the book and
 * deletes the download record for the id. confirmDownload may ask the user about traffic cost
 * before the transfer.
 */
package com.elnoren.download.book;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnoren.document.Book;
import com.elnoren.download.BookDownloadCallback;
import com.elnoren.download.error.FileAlreadyExistException;
import com.gartetor.upload.book.AlertDialogActivity;

import app.util4.CommonUtils2;
import app.download.store.DownloadDao;
import app.booksource.BookSourceManager;

public final class ReaderDownloadListener extends BookDownloadCallback {
    /**
     * Action of the local broadcast sent when the cached book is complete.
     */
    public static final String ACTION_READER = "com.elnoren.reader.action";

    public Context context;
    public Book book;

    public ReaderDownloadListener(Context context, Book book) {
        this.context = context;
        this.book = book;
    }

    /**
     * Same truncating format as in BookDownloadListener: 2,621,440 bytes gives "2.5M".
     */
    public String formatSize(long size) {
        long kb = size / 1024;
        if (kb > 0) {
            long mb = size / (1024 * 1024);
            if (mb > 0) {
                return mb + "." + size % (1024 * 1024) * 10 / (1024 * 1024) + "M";
            }
            return kb + "." + size % 1024 * 10 / 1024 + "k";
        } else {
            return size + "b";
        }
    }

    @Override
    public void onStopped(String analyzerId) {
        book.completed = 2;
        // Uses the application context for the DAO lookup and removes the record under the
        // analyzer id.
        DownloadDao.getInstance(context.getApplicationContext()).deleteById(analyzerId);
    }

    public final void sendBookBroadcast(Book book2) {
        Intent intent = new Intent();
        intent.setAction(ACTION_READER);
        // The Book travels in the "bookinfo" extra.
        intent.putExtra("bookinfo", book2);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public int hashCode() {
        return book.hashCode();
    }

    @Override
    public void onCompleted(String tag) {
        book.completed = 1;
        // The flag is set before broadcasting, so receivers see completed as 1.
        sendBookBroadcast(book);
    }

    @Override
    public void onPrepare(String tag) {

    }

    @Override
    public void onRestart(String tag) {
        onPrepare(tag);
    }

    @Override
    public void onError(String analyzerId, Throwable reason) {
        // An existing file is treated as a finished download.
        if (reason instanceof FileAlreadyExistException) {
            onCompleted(analyzerId);
        } else {
            onStopped(analyzerId);
        }
    }

    @Override
    public void onProgress(String analyzerId, long completedSize, long totalSize, long bytesPerSecond) {
    }

    @Override
    public boolean confirmDownload(final String analyzerId, final Context ctx, long completedSize, long totalSize) {
        String tip = "";
        boolean alert = false;
        // Mode 3 always prompts; mode 1 prompts on a mobile connection only when totalSize exceeds
        // 5,242,880 bytes. Unlike the shelf listener, there is no check for a download already in
        // progress.
        if (BookSourceManager.downloadMode == 3) {
            alert = true;
            tip = "下载《%s》将耗费您%s流量，是否继续？";
        } else if (CommonUtils2.isMobileConnected(ctx) && BookSourceManager.downloadMode == 1) {
            if (totalSize > 5 * 1024 * 1024) {
                alert = true;
                tip = "您使用的是手机移动网络，下载《%s》将耗费您%s流量，是否继续？";
            }
        }
        if (alert) {
            String size = formatSize(totalSize - completedSize);
            // Both prompts take the title and then the remaining size, e.g. "6.0M".
            String message = String.format(tip, book.title, size);
            Intent intent = new Intent(ctx, AlertDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("id", analyzerId);
            intent.putExtra("msg", message);
            if (!Activity.class.isInstance(ctx)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ctx.startActivity(intent);
        }

        // True reports that the prompt activity was started.
        return alert;
    }
}
