/*
 * Checks or starts the download of a subject package for the web page, and reports back a JSON
 * object with the request type and a status of 0, 1 or 2 through triggerCallback. execute parses
 * each request and keeps its type in msgType and its data object in dataJson. Every later step
 * reads those two fields, including dialog buttons, the chapter screen result and delayed
 * refreshes, so a newer request replaces what an earlier pending dialog will download. Type 1 only
 * reports a status. Type 2 opens the bookshelf when the subject is already downloaded; otherwise
 * it runs space, size and network checks before downloading. SubjectHolder events from EventBus
 * trigger a debounced re-check, and destory unregisters from the bus.
 */
package com.elnoren.mobile.webapp.jsprotocal.course;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elnoren.android.widget.CxToast;
import com.elnoren.bookshelf.BookshelfActivity;
import com.elnoren.bookshelf.dao.WidgetShelfDao;
import com.elnoren.core.ContextHelper;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.dao.ShelfDao;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadspecial.CustomerDialog2;
import com.elnoren.mobile.downloadspecial.bean.SpecialForChapterItem;
import com.elnoren.mobile.downloadspecial.ui.ChapterDownloadActivity;
import com.elnoren.mobile.util.StorageUtils;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.SubjectHolder;
import com.elnoren.mobile.webapp.WebViewerView;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import app.book.BookPathUtils;
import app.db3.BrasaBexDao;
import app.util4.CommonUtils2;
import app.util5.BookUtils;
import app.booksource.BookSourceManager;

import java.text.NumberFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题下载
 */
@Protocol(name = "CLIENT_DOWNLOAD_SUBJECT")
public class DownloadSubjectProtocol extends BaseJsExecutor {
    /**
     * Registers with EventBus so refreshMessage receives SubjectHolder events until destory
     * unregisters. The download provider is attached to the activity before any downloadBook call
     * uses it.
     */
    public DownloadSubjectProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        appContext = activity.getApplicationContext();
        EventBus.getDefault().register(this);
        shelfDao = new WidgetShelfDao(getActivity());
        downloadProvider = new BookDownloadProvider();
        downloadProvider.attach(getActivity());

    }

    /**
     * Values of the request's "type" field. Any other value is parsed but matches no case in
     * execute, so the request is left unanswered.
     */
    public static final int TYPE_KEY = 1;
    public static final int TYPE_SUBJECT = 2;
    /**
     * Sent to the page as the "status" field. getDownloadStatus only ever returns the last two;
     * failure comes from parse errors or a failed download.
     */
    public static final int STATUS_FAILED = 0;   // 失败
    public static final int STATUS_NOT_DOWNLOADED = 1;   // 未下载
    public static final int STATUS_DOWNLOADED = 2;   // 已经下载

    /**
     * 1 * 1024 * 1024 * 10 = 10,485,760 bytes. A larger package goes to the chapter-by-chapter
     * screen instead of a whole download, whatever the network.
     */
    public static final int MAX_PACKAGE_SIZE = 1 * 1024 * 1024 * 10;   // 超过此大小则打开分章节下载
    /**
     * onActivityResult matches this code to recognise the chapter screen's reply.
     */
    public static final int REQUEST_CHAPTER_DOWNLOAD = 43982;
    public final Context appContext;

    public ShelfDao shelfDao;
    /**
     * Type of the latest request. sendResult echoes this, so a reply sent after a newer request
     * arrives carries the newer type.
     */
    public int msgType;
    /**
     * Text of the latest request's data object. downloadBook and getDownloadStatus parse it again
     * into a Book, RefreshHandler reads its key, and openChapterDownload passes it whole to the
     * chapter screen.
     */
    public String dataJson;
    public final BookDownloadProvider downloadProvider;


    public final static int MSG_REFRESH = 0xff;
    /**
     * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
     * constructs this object, and refresh messages run there.
     */
    public RefreshHandler handler = new RefreshHandler();

    @Override
    public void execute(String jsonString) {
        // An empty request is answered with failure. msgType still holds the previous request's
        // type, or 0 if there was none, and that is the type echoed.
        if (StringUtils3.isEmpty(jsonString)) {
            try {
                sendResult(STATUS_FAILED);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        } else {
            try {
                JSONObject jsonData = new JSONObject(jsonString);
                // A missing type becomes 0. That matches neither case below, so the page gets no
                // answer unless the data object is also missing.
                msgType = jsonData.optInt("type");
                JSONObject dataJsonObj = jsonData.optJSONObject("data");
                if (dataJsonObj != null) {
                    dataJson = dataJsonObj.toString();
                } else {
                    // Without a data object nothing can be looked up, so failure is reported.
                    // dataJson keeps the previous request's data.
                    sendResult(STATUS_FAILED);
                    return;
                }
                switch (msgType) {
                    case TYPE_KEY:  // 查询状态
                        handleKeyRequest(dataJsonObj);

                        break;

                    case TYPE_SUBJECT:  // 状态下载
                        handleSubjectStatus(dataJsonObj);

                        break;
                }

            } catch (Exception e) {
                // Any exception from parsing or from the handlers is reported as failure. For
                // example, a type 2 request without "key" throws in getString.
                try {
                    sendResult(STATUS_FAILED);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
        }
    }

    @Subscribe
    public void refreshMessage(SubjectHolder bean) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (bean == null || StringUtils3.isEmpty(bean.subjectId)) {
            return;
        }
        // Removing the pending refresh first means a burst of events within 300 ms produces one
        // check, for the last subject id received.
        handler.removeMessages(MSG_REFRESH);
        Message msg = Message.obtain();
        msg.what = MSG_REFRESH;
        msg.obj = bean.subjectId;
        // 延时300ms
        handler.sendMessageDelayed(msg, 300);
    }

    /**
     * Drops the key's prefix, so "subject_123" becomes "123". An empty key, or one that ends in
     * its only underscore, gives an empty id and a failure result.
     */
    public final void handleKeyRequest(JSONObject jsonObj) throws JSONException {
        String key = jsonObj.optString("key");
        String requestId = stripKeyPrefix(key);
        if (StringUtils3.isEmpty(requestId)) {
            sendResult(STATUS_FAILED);
        } else {
            int status = getDownloadStatus(requestId);
            sendResult(status);
        }
    }

    /**
     * getString throws on a missing key, and execute turns that into a failure result. An
     * already-downloaded subject opens the bookshelf without sending any result to the page.
     */
    public final void handleSubjectStatus(JSONObject jsonObj) throws JSONException {
        String key = jsonObj.getString("key");
        String subjectId = stripKeyPrefix(key);
        int status = getDownloadStatus(subjectId);
        switch (status) {
            case STATUS_NOT_DOWNLOADED:  // 未下载

                handlePackageSize(jsonObj);

                break;

            case STATUS_DOWNLOADED:  // 已经下载
                openBookShelf();

                break;
        }
    }

    /**
     * Decides in this order: too little storage stops with a dialog; over 10 MiB opens the chapter
     * screen; on Wi-Fi the user confirms first. On other networks, packages under 5 MiB (5,242,880
     * bytes) start at once with the no-Wi-Fi allowance, and larger ones ask first. With no network
     * only a toast is shown. Examples: on mobile data, 3 MiB downloads at once, 7 MiB shows the
     * no-Wi-Fi dialog, and 12 MiB opens the chapter screen.
     */
    public final void handlePackageSize(JSONObject jsonObj) {
        // A missing packageSize becomes 0. It passes the space check and takes the
        // smallest-package path for the current network.
        long packageSize = jsonObj.optLong("packageSize");
        if (checkStorageSpace(packageSize)) {
            return;
        }
        if (packageSize > MAX_PACKAGE_SIZE) {
            openChapterDownload();
        } else if (CommonUtils2.isWifiConnected(activity)) { // wifi网络下弹出下载确认
            showDownloadConfirmDialog(packageSize);
        } else if (CommonUtils2.isNetworkAvailable(activity)) {    // 有网络但不是wifi
            if (packageSize < 5 * 1024 * 1024) {
                // A false return means downloadBook has already reported failure, so no toasts and
                // no bookshelf follow.
                if (!downloadBook(true)) {
                    return;
                }
                showAddedToast();
                openBookShelf();
                CxToast.makeText(activity, activity.getString(R.string.downloadres_addtodownloadcneterforchapter)).show();
            } else {
                showNoWifiDialog(packageSize);
            }
        } else {
            CxToast.makeText(activity, activity.getString(R.string.downloadres_Network_connection_exception)).show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Only an OK reply from the chapter screen with a true "result" extra is reported as
        // downloaded. A cancel or a false result sends nothing to the page.
        if (requestCode == REQUEST_CHAPTER_DOWNLOAD && data != null && resultCode == Activity.RESULT_OK) {
            boolean result = data.getBooleanExtra("result", false);
            if (result) {
                try {
                    sendResult(STATUS_DOWNLOADED);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void openChapterDownload() {
        // Hands the whole data object over as the "value" extra. The reply comes back through
        // onActivityResult under REQUEST_CHAPTER_DOWNLOAD.
        Intent intent = new Intent(activity, ChapterDownloadActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("value", dataJson);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, REQUEST_CHAPTER_DOWNLOAD);
    }


    /**
     * 检查存储空间是否不足。如果空间不足则会弹出提示框
     */
    public final boolean checkStorageSpace(long packageSize) {
        // A value of -1 on either side skips the comparison and counts as enough space. For
        // example, 50 MiB needed with 20 MiB free shows the dialog and returns true, and the
        // caller then stops.
        long availableSpace = StorageUtils.getAvailableStorage(getActivity());

        if (availableSpace != -1 && packageSize != -1) {
            if (packageSize > availableSpace) {
                showInsufficientSpaceDialog(packageSize);


                return true;
            }
        }
        return false;
    }


    /**
     * 删除key的前缀
     */
    public final String stripKeyPrefix(String key) {
        // Only the first underscore counts, so "a_b_c" becomes "b_c". A key without an underscore
        // is returned unchanged, and a null key throws.
        int sep = key.indexOf("_");
        if (sep != -1) {
            return key.substring(sep + 1);
        }
        return key;
    }

    public final void sendResult(int status) throws JSONException {
        // Builds {"type": msgType, "status": status}; for example {"type":2,"status":2} after a
        // download starts.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", this.msgType);
        jsonObject.put("status", status);
        triggerCallback(jsonObject.toString());
    }

    public void showAddedToast() {
        CxToast.makeText(activity, ContextHelper.getString2(R.string.downloadres_addtodownloadcneter)).show();
    }


    /**
     * 空间不足弹窗
     */
    public final void showInsufficientSpaceDialog(long packageSize) {
        // No dialog is shown when the web view is missing or not added. checkStorageSpace still
        // returns true, so the download stays stopped either way.
        WebViewerView webViewerView = webAppListener;
        if (webViewerView == null || !webViewerView.isAdded()) {
            return;
        }
        String shortSize = formatSize(packageSize);
        CustomerDialog mDialog = new CustomerDialog(activity);
        mDialog.addMessage("当前专题包大小为" + shortSize + ",由于手机存储空间不足导致无法下载，请前去清理!");
        mDialog.setPositiveButton(activity.getString(R.string.dialog_btn_add_group_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        }).show();
    }


    /**
     * 使用流量温馨提示
     */
    public final void showNoWifiDialog(final long packageSize) {
        WebViewerView webViewerView = webAppListener;
        if (webViewerView == null || !webViewerView.isAdded()) {
            return;
        }
        CustomerDialog2 dialog2 = new CustomerDialog2(activity);
        // Puts the formatted size into the placeholder of the string resource.
        dialog2.setMessage(String.format(appContext.getString(R.string.comment_no_wifi_message), formatSize(packageSize)))
                .setPositiveButton(ContextHelper.getString2(R.string.comment_continue), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Continuing puts the book on the no-Wi-Fi list, then follows the same
                        // steps as a small package on mobile data.
                        if (!downloadBook(true)) {
                            return;
                        }
                        showAddedToast();
                        openBookShelf();
                        CxToast.makeText(activity, activity.getString(R.string.downloadres_addtodownloadcneterforchapter)).show();

                    }
                })
                .setNegativeButton(ContextHelper.getString2(R.string.downloadres_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();

                    }
                });

        dialog2.show();
    }

    /**
     * wifi情况下 下载提示
     */
    public final void showDownloadConfirmDialog(final long packageSize) {
        WebViewerView webViewerView = webAppListener;
        if (webViewerView == null || !webViewerView.isAdded()) {
            return;
        }
        CustomerDialog2 dialog2 = new CustomerDialog2(activity);
        dialog2.setTitle("提示");
        String shortSize = formatSize(packageSize);
        dialog2.setMessage("专题包大小为" + shortSize + ",允许下载?");
        dialog2.setPositiveButton(ContextHelper.getString2(R.string.downloadres_download), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // A Wi-Fi download does not put the book on the no-Wi-Fi list.
                if (!downloadBook(false)) {
                    return;
                }
                showAddedToast();
                openBookShelf();
                CxToast.makeText(activity, activity.getString(R.string.downloadres_addtodownloadcneterforchapter)).show();


            }
        });
        dialog2.setNegativeButton(ContextHelper.getString2(R.string.downloadres_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        }).show();
    }

    public void openBookShelf() {
        Intent intent = new Intent(activity, BookshelfActivity.class);
        intent.putExtra("title", ContextHelper.getString2(R.string.downloadcenter_bookmark));
        activity.startActivity(intent);
    }

    /**
     * Source 12 marks the book as a subject-package download. With allowDownloadOnNoWifi, its ssid
     * is whitelisted so it can download on mobile data. Any exception is caught, and then
     * STATUS_FAILED is sent instead of STATUS_DOWNLOADED. Returns whether the download started.
     */
    public final boolean downloadBook(boolean allowDownloadOnNoWifi) {
        // Set only after both provider calls return. It decides whether the catch block reports
        // failure, and it is the return value.
        boolean downloadStarted = false;
        try {
            Book book = BookUtils.parseBookJson(dataJson);
            // If dataJson does not parse into a Book, failure is reported and nothing starts.
            if (book == null) {
                sendResult(STATUS_FAILED);
                return false;
            }
            book.book_source = 12;

            // The ssid is added to the list before the download is queued.
            if (allowDownloadOnNoWifi) {
                // 将该书加入免wifi下载列表
                BookSourceManager.getInstance().add(book.ssid);
            }

            downloadProvider.downloadBook(book, shelfDao);
            // 下载封面
            downloadProvider.downloadCover(getActivity(), String.valueOf(book.ssid), book.cover,
                    BookPathUtils.getCoverPath(getActivity(), book));
            downloadStarted = true;
            sendResult(STATUS_DOWNLOADED);
        } catch (Exception e) {
            e.printStackTrace();
            if (!downloadStarted) {
                try {
                    sendResult(STATUS_FAILED);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return downloadStarted;
    }

    /**
     * 返回下载状态
     */
    public final int getDownloadStatus(String key) {
        Book book = BookUtils.parseBookJson(dataJson);
        if (book == null) {
            return STATUS_NOT_DOWNLOADED;
        }
        boolean isDownLoadCompleted = false;
        // Only the first record returned is checked, and its status must equal 1.
        List<SpecialForChapterItem> chapterItems = BrasaBexDao.getInstance(appContext).findBySpecialId(key);
        if (chapterItems != null && !chapterItems.isEmpty() && chapterItems.get(0) != null) {
            isDownLoadCompleted = chapterItems.get(0).getStatus() == 1;
        }
        // 分章节下载已完成
        if (isDownLoadCompleted) {
            return STATUS_DOWNLOADED;
        }

        if (!shelfDao.isExist(book.ssid)) {
            return STATUS_NOT_DOWNLOADED;
        }

        Book localRecord = shelfDao.get(book.ssid, SqliteShelfDao.BOOK_INFO_MAPPER);
        return localRecord.book_source == 13 ?
                STATUS_NOT_DOWNLOADED : STATUS_DOWNLOADED;
    }

    /**
     * Converts bytes to MiB with at most one decimal digit, using the default locale, and switches
     * to G from 1024 MiB. For example, 1,572,864 bytes gives "1.5M " and 2,147,483,648 gives "2G
     * ". Both forms end with a space.
     */
    public final String formatSize(long size) {
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(1);
        double sizeMb;
        sizeMb = size / 1024.0 / 1024.0;
        if (sizeMb >= 1024) {
            return numberFormat.format(sizeMb / 1024.0) + "G ";
        }
        return numberFormat.format(sizeMb) + "M ";
    }

    @Override
    public void destory() {
        super.destory();
        handler.removeMessages(MSG_REFRESH);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reads the key again from the latest dataJson and reports the status only when the event's
     * subject id equals the key without its prefix. For example, key "sub_42" with event id "42"
     * sends the current status, while id "43" sends nothing. Any exception while reading is logged
     * and ignored.
     */
    public class RefreshHandler extends Handler {


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                String subjectId = (String) msg.obj;
                String key = new JSONObject(dataJson).optString("key");
                if (StringUtils3.isEqual(subjectId, stripKeyPrefix(key))) {
                    sendResult(getDownloadStatus(stripKeyPrefix(key)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
