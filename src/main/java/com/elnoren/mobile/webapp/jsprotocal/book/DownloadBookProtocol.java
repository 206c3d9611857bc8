/*
 * Handles the page's CLIENT_DOWNLOAD_BOOK request. execute parses the JSON content and uses its
 * downStatus to start, cancel or resume a book download. Starting can first go through a network
 * check: it downloads at once on Wi‑Fi or when little data remains, and otherwise asks the user in
 * a dialog. Start, cancel and resume each end in reportDownloadStatus, which reads the stored
 * download record and the shelf entry, turns them into a taskStatus code and a progress
 * percentage, and sends them back to the page under the same protocol name. The same content
 * string is read twice: as raw JSON for its flags, and by WebAppJsonUtils.parseBook for the book
 * itself.
 */
package com.elnoren.mobile.webapp.jsprotocal.book;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.ContextHelper;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadManager;
import com.elnoren.download.entity.DownloadFileInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadspecial.CustomerDialog2;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.WebAppJsonUtils;
import com.elnoren.mobile.webapp.WebViewerView;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

import java.io.File;

import app.book.BookPathUtils;
import app.booksource.BookSourceManager;
import app.download.store.DownloadDao;
import app.storage2.FileUtil;
import app.util4.CommonUtils2;

@Protocol(name = "CLIENT_DOWNLOAD_BOOK")
public class DownloadBookProtocol extends BookProtocolBase {
    public DownloadBookProtocol(Activity context, WebClient client) {
        super(context, client);
    }

    /**
     * Takes one of three paths: on Wi‑Fi it downloads directly, on another network it decides by
     * the size still to fetch, and with no network at all it only shows a toast.
     */
    public final void checkWifiAndDownload(final String content, final JSONObject jsonObject) throws Exception {
        if(CommonUtils2.isWifiConnected(activity)) {
            startDownload(content, jsonObject, false);
        } else {
            if (CommonUtils2.isNetworkAvailable(activity)) {
                // A value of -1 marks an unknown file size.
                long fileSize = jsonObject.optLong("fileSize", -1);
                Book book = WebAppJsonUtils.parseBook(content);
                long newSize = fileSize;
                if (book != null) {
                    // When part of the file is already saved, newSize counts only the missing
                    // bytes. For example, fileSize 8 MB with 4 MB existing gives 4 MB, which is
                    // under the threshold and downloads without asking.
                    DownloadFileInfo mFileInfo = DownloadDao.getInstance(activity).findById(book.ssid);
                    if (mFileInfo != null) {
                        newSize = fileSize - mFileInfo.getExistLen();
                    }
                }
                // An unknown size always asks the user, using the message that has no size in it.
                if (fileSize == -1) {
                    showNoWifiDialog(content, jsonObject, activity.getString(R.string.comment_no_wifi_message_without_size));
                } else if (newSize < 5 * 1024 * 1024) {
                    startDownload(content, jsonObject, true);
                } else {
                    // Larger downloads ask first, and the message shows the remaining size
                    // formatted.
                    showNoWifiDialog(content, jsonObject, String.format(activity.getString(R.string.comment_no_wifi_message), FileUtil.formatSize(newSize)));
                }
            } else {
                CxToast.makeText(activity, activity.getString(R.string.downloadres_Network_connection_exception)).show();
            }
        }
    }

    /**
     * 下载中之后暂停后的动作
     */
    public final void resumeDownload(String content) {
        // Resuming only reports the current state again; this method starts no task itself.
        Book book = WebAppJsonUtils.parseBook(content);
        if (book != null && !TextUtils.isEmpty(book.ssid)) {
            //更新下载中上报的数据
            reportDownloadStatus(book.ssid, 0);
        }
    }


    /**
     * 开始下载书籍
     *
     * @param content            书籍详情
     * @param jsonObject         带下载标记的json
     * @param downloadInWardWifi 是否在无wifi提醒情况下下载标记
     */
    public void startDownload(String content, JSONObject jsonObject, boolean downloadInWardWifi) {
        Book book = WebAppJsonUtils.parseBook(content);
        // Books that fail to parse or have a negative type are ignored without any report.
        if (book != null && book.getBookType() >= 0) {
            if (!TextUtils.isEmpty(book.bookProtocol) && book.bookProtocol.startsWith("book://")) {
                book.bookProtocol = BookProtocolBase.encodeCoverUrl(book.bookProtocol);
                this.openCourseChapterBook(book.bookProtocol, 0, 0, -1);
            } else if (!TextUtils.isEmpty(book.bookProtocol)) {
                // Any other non-empty protocol is treated as the file URL and copied into pdzUrl
                // before the download starts.
                book.pdzUrl = book.bookProtocol;
                if (downloadInWardWifi) {
                    //无wifi情况下继续下载
                    BookSourceManager.getInstance().add(book.ssid);
                }
                // The cover is downloaded alongside the book and saved to that book's own cover
                // path.
                downloadProvider.downloadBookToPath(book, bookDao, null);
                File file = BookPathUtils.getBookCoverFile(getActivity(), book);
                downloadProvider.downloadCover(getActivity(), String.valueOf(book.ssid), book.cover, file.getAbsolutePath());
                //主动通知js端下载状态
                reportDownloadStatus(book.ssid, 0);
                // shelfTip defaults to 1, so when the key is omitted a notice is shown. An empty
                // tipMessage gives the standard toast; otherwise the message is shown in a dialog.
                if (jsonObject.optInt("shelfTip", 1) == 1) {
                    String message = jsonObject.optString("tipMessage");
                    if (StringUtils3.isEmpty(message)) {
                        CxToast.makeText(getFragment().getContext(), com.gartetor.R.string.already_add_to_bookshelf).show();
                    } else {
                        showMessageDialog(message);
                    }
                }
            }
        }
    }

    /**
     * 取消下载
     */
    public final void cancelDownload(String bookJson) {
        Book book = WebAppJsonUtils.parseBook(bookJson);
        if (book != null && !TextUtils.isEmpty(book.ssid)) {
            // The task is cancelled and completed flag 2 is stored, which reportDownloadStatus
            // later reads as paused.
            downloadProvider.cancelTask(book.ssid);
            bookDao.updateCompletedFlag(book.ssid, 2);
            book.completed = 2;
            //取消后更新下载中上报的数据
            reportDownloadStatus(book.ssid, 2);
        }
    }

    /**
     * 根据书籍状态上报下载信息
     *
     * @param uniquelD 文件下载唯一标识
     * @param status   文件下载状态
     */
    public final void reportDownloadStatus(String uniquelD, int status) {
        // Any exception is only printed, and in that case nothing is sent to the page.
        try {
            DownloadFileInfo mFileInfo = DownloadDao.getInstance(activity).findById(uniquelD);
            long existLen = 0;
            long totalLen = 0;
            if (mFileInfo != null) {
                existLen = mFileInfo.getExistLen();
                totalLen = mFileInfo.getTotalLen();
            }
            Book book   = bookDao.get(uniquelD, SqliteShelfDao.BOOK_INFO_MAPPER);
            // taskStatus codes are -1 for not started or error, 0 for running, 1 for pending and 2
            // for paused. Code 3, for finished, is checked first, so a completed book stays
            // finished even if a task is still listed.
            int taskStatus =-1;// 未开始或错误
            // A status argument of 2 forces paused, whatever the stored state is.
            if (status != 2) {
                if (book != null) {
                    if (book.completed == 1) {
                        //已完成 确保下载完成的状态不变
                        taskStatus = 3;
                    } else if (DownloadManager.isTaskRunning(uniquelD)) {
                        //正在下载
                        taskStatus = 0;
                    } else if (DownloadManager.isPending(uniquelD)) {
                        //待下载
                        taskStatus = 1;
                    } else if (book.completed == 2) {
                        //已暂停
                        taskStatus = 2;
                    }
                }
            } else {
                //取消归为已暂停
                taskStatus = 2;
            }
            // Progress is a truncated whole percent. For example, 3 MB of 8 MB gives 37.5, which
            // becomes 37. A totalLen of 0, including a missing record, gives 0 instead of dividing
            // by zero.
            int progress = totalLen == 0 ? 0 : (int) ((existLen / (totalLen * 1.0F)) * 100);
            JSONObject object = new JSONObject();
            object.put("taskStatus", taskStatus);
            object.put("progress", progress);
            object.put("uniquelD", uniquelD);
            triggerJsBridge("CLIENT_DOWNLOAD_BOOK", object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showNoWifiDialog(final String bookJson, final JSONObject jsonObject, String msg) {
        WebViewerView webAppListener = this.webAppListener;
        // The dialog appears only while the viewer view is attached; otherwise nothing is shown
        // and no download starts.
        if (webAppListener != null && webAppListener.isAdded()) {
            final CustomerDialog2 dialog = new CustomerDialog2(activity);
            dialog.setMessage(msg).setPositiveButton(ContextHelper.getString2(R.string.comment_continue), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Continuing restarts the download with the accepted‑without‑Wi‑Fi flag set to
                    // true.
                    startDownload(bookJson, jsonObject, true);
                }
            }).setNegativeButton(ContextHelper.getString2(R.string.downloadres_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    @Override
    public void execute(final String content) {
        // A call within 100 ms of createdTime is reposted after 100 ms, and this repeats until
        // that gap has passed.
        if (System.currentTimeMillis() - createdTime < 100) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    execute(content);
                }
            }, 100);
            return;
        }
        try {
            if (!StringUtils3.isEmpty(content)) {
                JSONObject jsonObject = new JSONObject(content);
                // downStatus defaults to 0, which starts a download. A value of 1 cancels, 2
                // resumes, and any other value is ignored.
                int downStatus = jsonObject.optInt("downStatus", 0);
                if (downStatus == 0) {
                    //开始下载
                    if (jsonObject.optInt("noWifiDownTip") == 0) {
                        //不显示在非wifi环境下载提醒
                        startDownload(content, jsonObject, false);
                    } else {
                        // Any nonzero noWifiDownTip sends the request through the network and size
                        // check.
                        checkWifiAndDownload(content, jsonObject);
                    }
                } else if (downStatus == 1) {
                    cancelDownload(content);
                } else if (downStatus == 2) {
                    resumeDownload(content);
                }
            }
        } catch (Exception e) {
            // Invalid JSON content is printed and dropped.
            e.printStackTrace();
        }
    }

}
