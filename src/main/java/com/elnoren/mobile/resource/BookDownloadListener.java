/*
 * Ties download callbacks to one Book. Completion sets the book's completed field to 2, while
 * pause, stop and error set it to 1. confirmDownload uses BookSourceManager.downloadMode and the
 * connection type to decide whether to open AlertDialogActivity with a data-use prompt. Only
 * completion removes the download's record from DownloadDao. formatSize turns the remaining byte
 * count into the short size text shown in that prompt.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.android.provider.ContextProvider;
import com.elnoren.document.Book;
import com.elnoren.download.BookDownloadCallback;
import com.gartetor.upload.book.AlertDialogActivity;
import app.booksource.BookSourceManager;
import app.download.store.DownloadDao;
import app.util4.CommonUtils2;

public class BookDownloadListener extends BookDownloadCallback {


    public Book book;

    public BookDownloadListener(Book book) {
        this.book = book;
    }

    /**
     * Truncates to one decimal of the largest unit reached, stepping by 1024. For 1536, kb is 1
     * and mb is 0, then 512*10/1024 = 5, giving "1.5k". 5242880 gives "5.0M" and 900 gives "900b".
     */
    public String formatSize(long bytes) {
        long kb = bytes / 1024;
        if (kb > 0) {
            long mb = bytes / (1024 * 1024);
            if (mb > 0) {
                return mb + "." + ((bytes % (1024 * 1024)) * 10 / (1024 * 1024)) + "M";
            } else {
                return kb + "." + ((bytes % 1024) * 10 / 1024) + "k";
            }
        } else {
            return bytes + "b";
        }
    }

    @Override
    public void onCompleted(String downloadId) {
        // This is the only callback here that deletes the DownloadDao entry; pause, stop and error
        // leave it in place.
        book.completed = 2;
        DownloadDao.getInstance(ContextProvider.getContext()).deleteById(downloadId);
    }

    public void onDownloadPaused(String downloadId) {
        book.completed = 1;
    }

    /**
     * A stop is handled exactly like a pause.
     */
    @Override
    public void onStopped(String downloadId) {
        onDownloadPaused(downloadId);
    }

    /**
     * The hash follows the wrapped book, so two listeners for the same book hash alike.
     */
    @Override
    public int hashCode() {
        return book.hashCode();
    }

    @Override
    public boolean confirmDownload(final String downloadId, Context ctx, long complete, long total){
        // isAll both chooses whether the prompt is launched and is the return value, so true
        // reports that AlertDialogActivity was started.
        boolean isAll = false;
        String msg = "";
        // Mode 3 prompts for every download, whatever the network or size. Mode 1 prompts only on
        // a mobile connection when total exceeds 5242880 bytes (5 × 1024 × 1024). Every other case
        // returns false without a prompt.
        if(BookSourceManager.downloadMode == 3){
            isAll = true;
            msg = "下载《%s》将耗费您%s流量，是否继续？";
        }else if(CommonUtils2.isMobileConnected(ctx) && BookSourceManager.downloadMode == 1){
            if(total > 5242880L){
                isAll = true;
                msg = "您使用的是手机移动网络，下载《%s》将耗费您%s流量，是否继续？";
            }
        }

        if(isAll){
            // The prompt shows only the bytes still to fetch: complete 1048576 of total 3145728
            // leaves 2097152, shown as "2.0M".
            String contentLength = formatSize(total - complete );
            String showMsg = String.format(msg, book.title, contentLength);
            Intent intent = new Intent(ctx, AlertDialogActivity.class);
            // NEW_TASK lets the activity start even when ctx is not an Activity, such as an
            // application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("id", downloadId);
            intent.putExtra("msg", showMsg);

            if(!Activity.class.isInstance(ctx)){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ctx.startActivity(intent);
        }
        return isAll;
    }

    @Override
    public void onError(String downloadId, Throwable e) {

        // Any error, a file that already exists included, is marked paused and keeps the download
        // record so the download can be resumed.
        onDownloadPaused(downloadId);
    }
}
