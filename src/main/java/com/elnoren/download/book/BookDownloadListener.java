/*
 * Reacts to one book download's lifecycle callbacks by keeping the shelf database, the Book object
 * and system notifications in step. onPrepare and onRestart make sure the book is on the shelf and
 * refresh the shared progress notification. onCompleted, onStopped and onError write the completed
 * flag, post a per-book result notification and refresh the progress notification again. The
 * progress notification counts active tasks from DownloadManager under one fixed id, so it
 * disappears when none remain. confirmDownload runs before data is fetched, may open
 * AlertDialogActivity to ask about traffic cost, and returns true when it did.
 */
package com.elnoren.download.book;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.elnoren.bookshelf.BookshelfActivity;
import com.elnoren.bookshelf.BookshelfManager;
import com.elnoren.core.util.StringUtils2;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.dao.ShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.BookDownloadCallback;
import com.elnoren.download.DownloadManager;
import com.elnoren.download.DownloadTask2;
import com.elnoren.download.error.FileAlreadyExistException;
import com.elnoren.mobile.common.NotificationChannelInfo;
import com.gartetor.R;
import com.gartetor.upload.book.AlertDialogActivity;
import com.gartetor.util.StringUtils3;
import app.util4.CommonUtils2;
import app.book.BookUtils;
import app.booksource.BookSourceManager;

public final class BookDownloadListener extends BookDownloadCallback {
    /**
     * Value sent as the "activity" extra of every shelf intent built here.
     */
    public static final int SHELF_ITEM_ID = 1;
    /**
     * Fixed id, so each progress update replaces the same ongoing notification instead of stacking
     * new ones.
     */
    public static final int DOWNLOAD_NOTIFICATION_ID = -15;
    public Context context;
    public Book book;
    public ShelfDao shelfDao;

    public BookDownloadListener(Context context, Book book, ShelfDao shelfDao) {
        this.context = context;
        this.book = book;
        this.shelfDao = shelfDao;
    }

    /**
     * Truncates to one decimal instead of rounding. For example, 1,572,864 bytes gives mb 1 and
     * 524,288*10/1,048,576 = 5, so "1.5M"; 1,536 bytes gives "1.5k"; 500 bytes gives "500b".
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

    /**
     * The "activity_data" extra is only added when data is non-null, so the receiver finds it
     * absent rather than null.
     */
    public static Intent createShelfIntent(Context ctx, int activity, Intent data, boolean disableAnim) {
        Intent intent = new Intent(ctx, BookshelfActivity.class);
        intent.putExtra("activity", activity);
        if (data != null) {
            intent.putExtra("activity_data", data);
        }
        intent.putExtra("disable_anim", disableAnim);
        return intent;
    }

    /**
     * The flag picks the outcome: false opens the book itself, true routes to the shelf. The
     * notification id is book.hashCode(), the same value this listener's hashCode returns, which
     * lets onPrepare cancel it later.
     */
    public final void showResultNotification(Book book, boolean errorMsg) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int icon;
        String text, title;

        title = context.getString(R.string.dl_notify_title);
        Intent activityIntent;
        if (!errorMsg) {
            icon = R.drawable.book_dl_complete;
            text = StringUtils2.format(context.getString(R.string.dl_notify_complete), book.title);
            // Reset before building the open intent, which reads this book.
            book.fromType = 0;
            activityIntent = BookUtils.createOpenIntentQuietly(true, context, book);
        } else {
            icon = R.drawable.book_dl_error;
            text = StringUtils2.format(context.getString(R.string.dl_notify_error), book.title);
            activityIntent = createShelfIntent(context, SHELF_ITEM_ID, null, false);
        }

        // No notification is posted when the book could not produce an open intent.
        if (activityIntent != null) {
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification n = new NotificationCompat.Builder(context, NotificationChannelInfo.CHANNEL_DEFAULT.getChannelId())
                    .setSmallIcon(icon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(pendingIntent)
                    .setWhen(0)
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .build();

            nm.notify(book.hashCode(), n);
        }
    }

    /**
     * Synchronized on this listener, so notify and cancel calls from its own callbacks do not
     * interleave. With three active tasks the badge number is 3; with one task setNumber gets 0.
     */
    public final synchronized void updateProgressNotification() {
        int taskCount = DownloadManager.getActiveCount();

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (taskCount > 0) {
            String title = context.getString(R.string.dl_notify_title);
            String description = StringUtils2.format(context.getString(R.string.dl_notify_msg), taskCount);
            int icon = R.drawable.book_dl_notify;
            Intent intent = createShelfIntent(context, SHELF_ITEM_ID, null, false);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // addFlags keeps CLEAR_TOP, so both CLEAR_TOP and SINGLE_TOP are in effect here.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification n = new NotificationCompat.Builder(context, NotificationChannelInfo.CHANNEL_DEFAULT.getChannelId())
                    .setContentTitle(title)
                    .setContentText(description)
                    .setContentIntent(pending)
                    .setSmallIcon(icon)
                    .setWhen(0)
                    .setNumber((taskCount < 2) ? 0 : taskCount)
                    .setOngoing(true)
                    .build();

            nm.notify(DOWNLOAD_NOTIFICATION_ID, n);
        } else {
            // Reached once the active count is zero, removing the ongoing notification.
            nm.cancel(DOWNLOAD_NOTIFICATION_ID);
        }
    }

    /**
     * No-op when DownloadManager has no task for the id.
     */
    public final void setTaskStatus(String analyzerId, int status) {
        DownloadTask2 task = DownloadManager.getTask(analyzerId);
        if (task != null)
            task.setStatus(status);
    }

    /**
     * Shows the dialog only for an .epub book while the app is in the foreground, the shelf
     * activity is not on top and the current activity is still alive. Any failed check returns
     * silently.
     */
    public final void showCompleteDialog() {
        if (book == null)
            return;

        if (context == null)
            return;

        if (app.util5.BookUtils.isActivityTopmost(context, BookshelfActivity.class.getName()))
            return;

        if (!app.util5.BookUtils.isAppInForeground(context))
            return;

        if (!StringUtils3.endsWith(book.getBookExt(), ".epub"))
            return;

        final Activity activity = BookshelfManager.getInstance().getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
            new CustomerDialog(activity)
                    .addMessage(String.format(activity.getString(R.string.download_book_complete_message), book.getTitleWithoutExt()))
                    .setNegativeButton(R.string.i_know_download_book, null)
                    .setPositiveButton(R.string.read_immediately, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // When the intent is null the tap just dismisses the dialog.
                            Intent intent = BookUtils.createOpenIntentQuietly(true, context, book);
                            if (intent != null) {
                                activity.startActivity(intent);
                            }
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onStopped(String url) {
        // The database and the in-memory flag are both set to 2 before the progress notification
        // is recounted.
        shelfDao.updateCompletedFlag(book.ssid, 2);
        book.completed = 2;
        updateProgressNotification();
    }

    /**
     * Ties the listener's hash to the book, matching the id of its result notification.
     */
    @Override
    public int hashCode() {
        return book.hashCode();
    }

    @Override
    public void onCompleted(String tag) {
        book.completed = 1;
        // The database gets the completion time while the Book field gets 1, so on success the
        // stored flag is a timestamp.
        shelfDao.updateCompletedFlag(book.ssid, System.currentTimeMillis());
        showResultNotification(book, false);
        updateProgressNotification();
        // Runs last, after the notifications, and drops the task from BookSourceManager under the
        // same tag.
        BookSourceManager.getInstance().removeTask(tag);
    }

    @Override
    public void onPrepare(String tag) {
        // Checking the ssid first keeps a restarted download from inserting a second shelf row.
        if (!shelfDao.isExist(book.ssid)) {
            shelfDao.insert(book);
        }
        updateProgressNotification();
        // Clears any earlier result notification for this book before it downloads again.
        cancelNotification(hashCode());
    }

    @Override
    public void onRestart(String tag) {
        onPrepare(tag);
    }

    @Override
    public void onError(String analyzerId, Throwable reason) {
        // An existing target file counts as success and follows the full completion path.
        if (reason instanceof FileAlreadyExistException) {
            onCompleted(analyzerId);
        } else {
            onStopped(analyzerId);
            // Stop handling runs first, so the flag and the progress count are updated before the
            // error notification appears.
            showResultNotification(book, true);
        }
    }

    @Override
    public void onProgress(String tag, long completedSize, long totalSize, long bytesPerSecond) {

    }

    @Override
    public boolean confirmDownload(final String analyzerId, final Context ctx, long completedSize, long totalSize) {
        // Returns false without prompting while BookSourceManager already reports this id as
        // downloading.
        if (BookSourceManager.getInstance().isDownloading(analyzerId)) {
            return false;
        }
        String tip = "";
        boolean alert = false;
        // Mode 3 always prompts. Mode 1 prompts only on a mobile connection when the whole file
        // exceeds 5 * 1024 * 1024 = 5,242,880 bytes, judged on totalSize rather than the
        // remainder.
        if (BookSourceManager.downloadMode == 3) {
            alert = true;
            tip = "下载《%s》将耗费您%s流量，是否继续？";
        } else if (CommonUtils2.isMobileConnected(ctx) && BookSourceManager.downloadMode == 1) {
            if (totalSize > 5 * 1024 * 1024) {
                alert = true;
                tip = "正在使用非Wifi环境，将耗费%s流量，是否继续？";
            }
        }
        if (alert) {
            // Remaining bytes, e.g. a total of 8,388,608 minus 2,097,152 completed gives "6.0M".
            String size = formatSize(totalSize - completedSize);
            // the first prompt also names the book
            String message = BookSourceManager.downloadMode == 3
                    ? String.format(tip, book.title, size)
                    : String.format(tip, size);
            Intent intent = new Intent(ctx, AlertDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The dialog activity receives the task id and message so it can act on that download.
            intent.putExtra("id", analyzerId);
            intent.putExtra("msg", message);
            if (!Activity.class.isInstance(ctx)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ctx.startActivity(intent);
        }

        // True reports that a prompt activity was launched.
        return alert;
    }

    /**
     * Used with hashCode() to remove this book's result notification.
     */
    public final void cancelNotification(int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }
}
