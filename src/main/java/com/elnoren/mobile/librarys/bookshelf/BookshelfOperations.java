/*
 * Implements the bookshelf callbacks: it routes shelf actions and scanned text to the matching
 * screens, maps account fields onto shelf values, and manages offline subject packages. A package
 * is identified by the key read from book.subject. Its zip lies in the temp subscript directory as
 * <ssid>.zip, and its unpacked folder lies in the subscript directory under that key; deleteBook,
 * shareBook, openOfflineBook and downloadThenOpen all depend on this layout. openSchoolBook saves
 * assist records that BookCoverFetchTask later reads by ssid through loadBookInfo. pendingIsbn
 * carries a parked ISBN from openIsbn to onActivityResult, and the lazily created
 * DownloadErrorHandler keeps error counts across calls to onBookError.
 */
package com.elnoren.mobile.librarys.bookshelf;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.scan.ScanHelper;
import com.elnoren.android.scan.ScanOptions;
import com.elnoren.android.widget.CxToast;
import com.elnoren.bookshelf.BookCoverProvider;
import com.elnoren.bookshelf.BookDirectories;
import com.elnoren.bookshelf.BookshelfCallback;
import com.elnoren.core.ContextHelper;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadInfoStore;
import com.elnoren.download.entity.DownloadFileInfo;
import com.elnoren.download.error.NoMemoryException;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.ui.ContentSearchActivity;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadcenter.download.DownloadDirs;
import com.elnoren.mobile.downloadcenter.download.DownloadManager;
import com.elnoren.mobile.downloadspecial.ui.DownloadCenterChapterActivity;
import com.elnoren.mobile.feedback.FeedbackMessage;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.group.GroupMessageCodes;
import com.elnoren.mobile.recent.RecentManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.scan.CaptureISBNLoading;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.mobile.upload.FileUploadActivity;
import com.elnoren.mobile.util.VideoUploadHelper;
import com.elnoren.mobile.util.ZipUtils;
import com.elnoren.mobile.webapp.SubjectHolder;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.jsprotocal.subject.TurnPageProtocol;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.AccountInfoMerge;
import com.elnoren.study.settings.cache.CacheFile;
import com.elnoren.study.settings.cache.book.BookCacheFactory;
import com.elnoren.study.settings.cache.book.BookDeleteCallback;
import com.gartetor.bookstore.document.OpdsLoginInfo;
import com.gartetor.bookstore.ui.BookStoreActivity;
import com.gartetor.task.TaskListener;
import com.gartetor.util.IsbnUtils;
import com.gartetor.util.NetUtils;
import com.gartetor.util.StringUtils3;

import cache.SizeProvider;

import app.util4.CommonUtils2;

import cloud.belrafen.api.DalneTiaUrlProvider;

import download.db.DownloadAssistDao;

import app.zenvario.DeviceIdentity;

import app.json.JsonUtils;

import opds.store.LoginInfoDao;

import app.book.BookProviderUris;

import app.db3.BrasaBexDao;

import app.util5.BookUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class BookshelfOperations implements BookshelfCallback {
    /**
     * Created on the first onBookError and then kept, so its error counters and cached dialogs
     * last as long as this instance.
     */
    public DownloadErrorHandler errorHandler;
    /**
     * Application context taken in the constructor; getCacheDirectory and uploadBooks use it
     * instead of any activity passed to them.
     */
    public Context appContext;
    /**
     * The tag is taken from the interface, so log entries read "BookshelfCallback" rather than
     * this class's name.
     */
    public static final String TAG =  BookshelfCallback.class.getSimpleName();
    /**
     * Text parked by openIsbn when the account lacks OPAC access. onActivityResult replays it and
     * then clears it.
     */
    public String pendingIsbn;

    public BookshelfOperations(Context context) {
        super();
        appContext = context.getApplicationContext();
    }

    @Override
    public void openBook(Context context, Book book) {
        // Without a subject key there are no tasks to look up, so the method returns before
        // touching anything.
        String bookSubjectId = BookUtils.getKeyFromJson(book.subject);//subject    subject id
        if (StringUtils3.isEmpty(bookSubjectId)) {
            return;
        }
        DownloadManager dm = DownloadManager.getInstance(context);
        List<DownloadTask> tasks = dm.getTasksByEnclosure(bookSubjectId);
        // Each download task whose enclosure is this subject is paused and deleted. Its chapter
        // folder, its database rows and a SubjectHolder event for EventBus subscribers follow.
        for (DownloadTask task : tasks) {
            if (task == null) {
                continue;
            }
            dm.pauseTask(task);
            dm.deleteTask(task);
            dm.deleteTask(task);
            //删除本地媒体
            File courseDir = new File(DownloadDirs.getSubscriptChapterDir(context).getDirectory(), task.getId());
            // Chapter media for a task sits in a folder named by the task id under the subscript
            // chapter directory.
            if (courseDir.exists()) {
                VideoUploadHelper.deleteRecursively(courseDir);
            }
            BrasaBexDao.getInstance(ContextHelper.getContext()).deleteBySpecialId(task.getEnclosure());
            EventBus.getDefault().post(new SubjectHolder(task.getEnclosure()));
        }

    }

    @Override
    public void deleteBook(Context context, Book book) {
        String bookSubjectId = BookUtils.getKeyFromJson(book.subject);//subject    subject id
        if (StringUtils3.isEmpty(bookSubjectId)) {
            return;
        }
        // The zip is named by ssid but the unpacked folder by subject key, so both names are
        // needed to remove a package. The zip is deleted only if present.
        File zipPath = new File(DownloadDirs.getTempSubscriptDir(context).getDirectory(), book.ssid + ".zip");
        File dirPath = new File(DownloadDirs.getSubscriptDir(context).getDirectory(), bookSubjectId);
        if (zipPath.exists()) zipPath.delete();
        VideoUploadHelper.deleteRecursively(dirPath);
        // Database rows and the posted event use the subject key, the same value openBook passes
        // through each task's enclosure.
        BrasaBexDao.getInstance(ContextHelper.getContext()).deleteBySpecialId(bookSubjectId);
        EventBus.getDefault().post(new SubjectHolder(bookSubjectId));

    }

    @Override
    public void onBookClick(Context context, Book book) {
        //跳转目录页面
        if (context == null || book == null) {
            return;
        }

        Intent intent = new Intent(context, DownloadCenterChapterActivity.class);

        Bundle bundle = new Bundle();
        String bookSubjectId = BookUtils.getKeyFromJson(book.subject);//subject    subject id
        if (StringUtils3.isEmpty(bookSubjectId)) {
            return;
        }
        // The chapter screen receives the subject key as parentId and a fixed category of 1. A
        // missing key returns before any screen opens.
        bundle.putString("parentId", bookSubjectId);
        bundle.putInt("cateId", 1);

        intent.putExtras(bundle);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK; the
        // same check recurs in the other launchers below.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onBookError(final Context context, Book book, Throwable throwable) {
        // Lazily created so a single handler's counters see every error reported through this
        // instance.
        if (errorHandler == null) {
            errorHandler = new DownloadErrorHandler();
        }
        errorHandler.onDownloadBookError(context, book, throwable);
    }

    @Override
    public BookCoverProvider getShelfView() {
        // A new provider instance is returned on each call.
        return new DalneTiaUrlProvider();
    }

    @Override
    public String getAppKey(Context context) {
        // The account getters below map shelf fields onto account fields: the app key is the puid,
        // the school name is the account name and the source name is the fid.
        // createFeedbackMessage reports getSourceName as the school id.
        return AccountManager.getInstance().getAccount().getPuid();
    }


    @Override
    public String getSchoolName(Context context) {
        return AccountManager.getInstance().getAccount().getName();
    }

    @Override
    public String getSourceName(Context context) {
        return AccountManager.getInstance().getAccount().getFid();
    }


    @Override
    public void removeBook(String ssid) {

    }

    @Override
    public void openIsbn(Context context, String bookshelfIsbn) {
        // The capture intent is built up front and shared by the marker branch and the ISBN
        // branch.
        Intent intent = new Intent(context, CaptureISBNLoading.class);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//非Activity，增加NEW_TASK权限
        }

        intent.putExtra("CaptureIsbn", bookshelfIsbn);
        // 开启借阅机扫描ISBN
        if (bookshelfIsbn.contains("BORROWMACHINE:") || bookshelfIsbn.contains("GEDE:")) {
            // Text containing either marker goes straight to capture. From an Activity it starts
            // for a result with request code 993; otherwise it starts plainly and returns no
            // result.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 993);
            } else {
                context.startActivity(intent);
            }
            return;
        }
        // A network URL is handed to ACTION_VIEW as a URI. Text that only parses as an
        // ISBN needs a non-guest user with OPAC binding and login; otherwise it is parked in
        // pendingIsbn.
        if (URLUtil.isNetworkUrl(bookshelfIsbn)) {
            Intent viewIntent = new Intent(android.content.Intent.ACTION_VIEW);
            if (!Activity.class.isInstance(context)) {
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            viewIntent.setData(Uri.parse(bookshelfIsbn));
            context.startActivity(viewIntent);
        } else if (IsbnUtils.parseIsbn(bookshelfIsbn) != null) {
            if (!AccountManager.getInstance().isGuest() && AccountManager.getInstance().hasOpacBinding() && AccountManager.getInstance().hasOpacLogin()) {
                context.startActivity(intent);
            } else {
                // No screen opens in this case; the text waits in pendingIsbn until
                // onActivityResult replays it.
                pendingIsbn = bookshelfIsbn;
            }
        } else {
            // Text that is neither a network URL nor a parsable ISBN only produces a toast.
            CxToast.makeText(context, R.string.scan_result_cannot_process).show();
        }

    }


    @Override
    public int getBookShelfType() {
        // The shelf type comes from the device identity instead of a fixed constant.
        return DeviceIdentity.getUniqueInteger();
    }

    @Override
    public void startActivityForResult3(Context context, Intent intent, int requestCode) {
        // The caller's intent is retargeted to ContentSearchActivity; its extras are kept and
        // channel 8 is added. context is cast to Activity for the result start and for the fade
        // transition, so it must be an Activity whenever requestCode is above -1, and always for
        // the transition.
        intent.setClass(context, ContentSearchActivity.class);
        intent.putExtra("channel", 8);

        // A requestCode of -1 or lower means a plain start with no result.
        if (requestCode > -1) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, com.elnoren.android.res.R.anim.cx_empty);
    }

    @Override
    public void startActivity(Context context, Intent intent) {
        // Any component already set on the caller's intent is replaced with FileUploadActivity.
        intent.setClass(context, FileUploadActivity.class);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

        // The slide transition applies only when an Activity started the screen.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, com.gartetor.R.anim.scale_out_left);
        }
    }

    @Override
    public void openLogin(Context context) {
        // Login opens BookStoreActivity with the same flag check and transition as startActivity.
        Intent intent = new Intent(context, BookStoreActivity.class);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, com.gartetor.R.anim.scale_out_left);
        }
    }

    @Override
    public boolean isLoggedIn(Context context) {
        // Only a guest account counts as not logged in.
        return !AccountManager.getInstance().isGuest();
    }

    @Override
    public boolean canHandleRequest(Context context, int requestCode) {
        //检测用户的登录状态
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            return true;
        }
        return false;
    }

    @Override
    public Resource toResource(Book book) {
        // Only sources 4 and 14 produce a Resource. Any other source, or blank extras, yields
        // null.
        int bookSource = book.getBook_source();
        Resource res = null;
        String ex = book.getExtras();
        if (CommonUtils2.isBlank(ex)) {
            return res;
        }
        if (bookSource == 4) {
            res = new Resource();
            res.setCataid("100000004");
            res.setCataName("书架");
            // The key joins source and ssid; for example, source 4 and ssid 123 give "4_123". The
            // raw extras become the content.
            res.setKey(bookSource + "_" + book.ssid);
            res.setContent(ex);
        } else if (bookSource == 14) {
            res = new Resource();
            res.setCataid("100000019");
            res.setCataName("云盘");
            // Extras are parsed as YunPan and serialized again for the content. Its id serves as
            // both id and key, and owner and unit come from the current account.
            YunPan yunPan = JsonUtils.fromJson(ex, YunPan.class);
            res.setContent(JsonUtils.toJson(yunPan));
            res.setId(yunPan.getId());
            res.setKey(yunPan.getId());
            res.setOwner(AccountManager.getInstance().getAccount().getUid());
            res.setUnitId(AccountManager.getInstance().getAccount().getFid());

        }
        return res;
    }

    @Override
    public void openResource(Context context, Resource resource) {
        // Opening a resource here only records it in recents, asynchronously.
        RecentManager.getInstance().recordResourceAsync(context, resource);
    }

    @Override
    public int getVersionCode(Context context) {
        String bookShelfVersionCode = AccountManager.getInstance().getAccount().getDxfid();
        // A null or empty dxfid gives -1; otherwise the string is parsed as an int.
        return TextUtils.isEmpty(bookShelfVersionCode) ? -1 : Integer.parseInt(AccountManager.getInstance().getAccount().getDxfid());
    }

    @Override
    public String getUserName(Context context) {
        return AccountManager.getInstance().getAccount().getUid();
    }

    @Override
    public void startDownload(Context context, String coverUrl, String name, String fid) {
        // fid "2" selects CODE_1006 and "3" selects CODE_1008; "1" or any other value keeps the
        // CODE_1007 default. The cover URL, name and chosen code then go to openTopicList.
        String cuid = GroupMessageCodes.CODE_1007;
        if (StringUtils3.isEqual(fid, "1")) {
            cuid = GroupMessageCodes.CODE_1007;
        } else if (StringUtils3.isEqual(fid, "2")) {
            cuid = GroupMessageCodes.CODE_1006;
        } else if (StringUtils3.isEqual(fid, "3")) {
            cuid = GroupMessageCodes.CODE_1008;
        }
        openTopicList(context, coverUrl, name, cuid);

    }

    @Override
    public void openSchoolBook(Context context, int schoolId, String dxid, String ssid, String coverUrl) {
        // The assist record ties an ssid to the school id, dx number and cover URL that
        // BookCoverFetchTask later formats into its search URL.
        DownloadAssistDao dao = DownloadAssistDao.getInstance(context.getApplicationContext());
        BookDownloadAssistInfo asistInfo = new BookDownloadAssistInfo();
        asistInfo.setDxNumber(dxid);
        asistInfo.setSsid(ssid);
        asistInfo.setUnitid(String.valueOf(schoolId));
        asistInfo.setExtraInfo(coverUrl);
        // An existing record for the ssid is kept, so the first call for a book wins and later
        // details are not stored.
        if (!dao.exist(ssid)) {
            dao.save(asistInfo);
        }

    }

    @Override
    public void loadBookInfo(Context context, Book book, TaskListener taskCallback) {
        // A new task is built for each call. The ssid is its single parameter, and the listener
        // receives the resolved link or null.
        BookCoverFetchTask task = new BookCoverFetchTask();
        task.setTaskListener(taskCallback);
        task.setAssistDao(DownloadAssistDao.getInstance(context));
        task.execute(String.valueOf(book.getSsid()));
    }

    @Override
    public void openProtocol(Context context, String bookProtocol) {
        // Concatenating with "" logs a null protocol as the text "null".
        LogFacade.createWriter().info(TAG, bookProtocol + "");
        List<OpdsLoginInfo> list = LoginInfoDao.getInstance(context).getAllLogins();

        for (OpdsLoginInfo infoItem : list) {

            // Each stored login is matched by the part of its main URL from the first dot onward.
            // When the protocol contains that part, the login's name and password are written to
            // the static BookProviderUris fields. If several logins match, the last one in the
            // list stays.
            int indexStartStamp = infoItem.getMainUrl().indexOf(".");
            if (bookProtocol.contains(infoItem.getMainUrl().substring(indexStartStamp))) {
                BookProviderUris.loginName = infoItem.getUsername();
                BookProviderUris.loginPassword = infoItem.getPassword();
            }
        }
    }

    @Override
    public Activity getCurrentActivity() {
        // Returns whatever activity the lifecycle manager currently reports.
        return AppLifecycleManager.getInstance().getCurrentActivity();
    }


    @Override
    public void openWebPage(Activity activity, String bookUrl, String dxid) {
        WebAppLauncher.launchWithTitle(activity, bookUrl, dxid);
    }

    @Override
    public File getCacheDirectory() {
        // The directory is resolved from the application context on each call.
        return BookDirectories.getBookDirectory(appContext).getDirectory();
    }



    @Override
    public void uploadBooks(List<Book> result) {
        //缓存文件生成
        List<CacheFile> files = new ArrayList<CacheFile>();
        // One cache file is built per book with no callback. Each file's clear executor is asked
        // for its size and the value is discarded, then BookDeleteCallback.clear runs.
        for (Book book : result) {
            CacheFile file = BookCacheFactory.createCacheFileWithCallback(appContext, book, null);
            files.add(file);
        }

        for (CacheFile file : files) {
            SizeProvider sizeProvider = file.getClearExecutor();
            if (sizeProvider != null) {
                sizeProvider.getSize();
            }
        }

        BookDeleteCallback callback = new BookDeleteCallback(appContext);
        callback.clear();
    }

    @Override
    public void startImportActivity(Activity context, int requestCode) {
        // context and requestCode are not used. The login URL of merge type 1 opens as login page
        // type 2.
        AccountInfoMerge accountInfoMerge = AccountManager.getInstance().getAccountInfoMergeByType(1);
        AccountManager.getInstance().openLoginPageWithType(accountInfoMerge.getLoginUrl(), 2);
    }

    public final void openTopicList(Context context, String imageUrl, String TopicName, String cuid) {
        Intent intent = new Intent(context, TopicListActivity.class);
        Bundle bundle = new Bundle();
        // groupInfo4Res carries the payload built from image URL, cuid and name, and the from and
        // resourceType values are fixed at 5 and 2.
        bundle.putString("groupInfo4Res", GroupMessageCodes.buildPayload(imageUrl, cuid, TopicName));
        bundle.putInt("from", 5);
        bundle.putInt("resourceType", 2);
        JSONObject json = new JSONObject();
        try {
            json.put("bookuid", imageUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // resourceEntry is JSON holding the image URL under "bookuid". If put failed, it is the
        // empty object "{}".
        bundle.putString("resourceEntry", json.toString());
        intent.putExtras(bundle);

        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    @Override
    public void shareBook(final Context context, final Book book) {
        if (book == null || context == null) {
            return;
        }
        String bookSubjectId = BookUtils.getKeyFromJson(book.subject);//subject    subject id
        if (StringUtils3.isEmpty(bookSubjectId)) {
            return;
        }

        // The unpacked folder is preferred; failing that the zip is extracted first and then
        // opened; if neither exists only a toast is shown.
        File downloadedFile = new File(DownloadDirs.getSubscriptDir(context).getDirectory(), bookSubjectId);//解压后的图书文件
        File zipFile = new File(DownloadDirs.getTempSubscriptDir(context).getDirectory(), book.ssid + ".zip");          //下载原始文件是否存在

        if (downloadedFile.exists()) {//作为Web页面打开
            openOfflineBook(context, book);
        } else if (zipFile.exists()) {//解压后再打开
            downloadThenOpen(context, book, zipFile);
        } else {
            CxToast.makeText(context, ContextHelper.getString2(R.string.downloadres_chapterDownload_localnofile)).show();
        }

    }

    public static void openLocalBook(BookshelfOperations bookshelfOperation, Context context, Book book) {
        // Static forwarder so the zip listener in downloadThenOpen can open the book through this
        // instance.
        bookshelfOperation.openOfflineBook(context, book);
    }


    /*
    查看已下载
     */
    public final void openOfflineBook(Context context, Book book) {
        String bookSubjectId = BookUtils.getKeyFromJson(book.subject);//subject    subject id
        if (StringUtils3.isEmpty(bookSubjectId)) {
            return;
        }
        File downloadedFile = new File(DownloadDirs.getSubscriptDir(context).getDirectory(), bookSubjectId);//解压后的图书文件

        // A missing unpacked folder also deletes the shelf row for this ssid before the toast, so
        // the book leaves the shelf.
        if (!downloadedFile.exists()) {//解压文件是否存在
            SqliteShelfDao sqliteShelfDao = new SqliteShelfDao(context);
            sqliteShelfDao.delete(book.ssid);
            CxToast.makeText(context, "本地文件夹查找失败!!!").show();

            return;
        }

        //在webview中打开图书
        File homePageFile = new File(DownloadDirs.getSubscriptDir(context)
                .createDirectory(bookSubjectId).getDirectory(), "index.html");
        String url = "file://" + homePageFile.getAbsolutePath();
        // extraUrl points at the online page for the same subject key.
        String extraUrl = "https://special.library.example/mobile/mooc/tocourse/" + bookSubjectId;

        WebViewerParams params = new WebViewerParams();
        params.setTitle(book.getTitle());
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setIsOffline(1);//设置为离线模式
        params.setExtraUrl(extraUrl);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        //添加本地图书标记
        intent.putExtra("isLocal", true);

        TurnPageProtocol.offlineMode = false;
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

    }

    public final void downloadThenOpen(
            Context context,
            Book book,
            File zipFile) {

        // Unpacks the zip asynchronously into the subscript directory while a non-cancelable
        // dialog shows. openLocalBook afterwards needs the folder named by the subject key, so the
        // archive must unpack into that folder; if it does not, openOfflineBook removes the shelf
        // row.
        final ZipUtils utils = new ZipUtils();
        final CustomerDialog dialog = new CustomerDialog(context);
        dialog.setTitle("提示");
        dialog.addMessage("专题包正在解压，请耐心等待");
        dialog.setCancelable(false);
        utils.setListener(new ZipUtils.ZipListener() {
            @Override
            public void onStart() {
                dialog.show();
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onComplete(File[] unzipFiles) {

                // The zip is deleted only after a successful extraction and open, so a failed run
                // leaves it in place for shareBook to try again.
                openLocalBook(BookshelfOperations.this, context, book);
                if (zipFile.exists()) {
                    zipFile.delete();
                }
                dialog.dismiss();
            }

            @Override
            public void onError() {
                // On error the dialog closes without any message and the zip remains.
                dialog.dismiss();
            }
        });
        // The target is the parent subscript directory, not the subject folder itself.
        utils.extractAsync(zipFile, DownloadDirs.getSubscriptDir(context).getDirectory().getAbsolutePath(), "ZIP_PASSWORD_PLACEHOLDER", true);
    }


    @Override
    public void openBookSearch(Context context) {
        // The scan screen opens with text input enabled and request code 0x3df. context is cast to
        // Activity, so it must be one.
        Intent intent = ScanHelper.createIntent(context, new ScanOptions.Builder().setInput(true).build());
        ((Activity) context).startActivityForResult(intent, 0x3df);
    }


    // 如果没有登录，记录isbn到pendingIsbn,登录成功后自动跳转搜索页面
    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        // Only request code 0x3e0 with RESULT_OK replays the parked text, which is then cleared.
        if (requestCode == 0x3e0 && resultCode == Activity.RESULT_OK) {
            if (pendingIsbn != null) {
                openIsbn(context, pendingIsbn);
                pendingIsbn = null;
            }
        }
    }

    /**
     * For each failed download, decides whether to build a feedback report and whether to show a
     * no-space dialog or a storage-error dialog. The report follows a count-and-time window, and
     * the dialogs follow the exception type.
     */
    public class DownloadErrorHandler implements Runnable {

        /**
         * 300000 ms. While this lock runs after a report, any call that reaches the third-error
         * branch returns early.
         */
        private static final long DIALOG_LOCK_TIME = 5 * 60 * 1000;
        /**
         * 600000 ms. A third error this long or longer after the first only resets the count.
         */
        private static final long VALID_ERROR_MAX_TIME = 10 * 60 * 1000;
        /**
         * 5000 ms. A third error at or within this time of the first leaves the count growing, so
         * the next error is checked again.
         */
        private static final long VALID_ERROR_MIN_TIME = 5 * 1000;

        /**
         * Counts non-network errors since the last reset; firstErrorTime stamps the first of them.
         */
        private int errorCount;
        private long firstErrorTime;
        private long lastShowDlgTime;
        private boolean hasShowDlg = false;

        /**
         * Cached dialogs are reused while their owner activity is alive.
         */
        private CustomerDialog noMemoryDlg;
        private CustomerDialog sdcardErrorDlg;
        private CustomerDialog feedbackDownloadErrorDlg;

        private FeedbackMessage createFeedbackMessage(Context context, Book book,
                                                      Throwable throwable) {
            // Looks up the saved download record for this book by ssid.
            DownloadFileInfo downloadFileInfo = DownloadInfoStore.getFileInfo(context,
                    String.valueOf(book.getSsid()));

            String error = null;
            String url = null;
            // 两种下载渠道的情况，1:文件已保存为下载任务，2：没有保存为下载任务
            if (downloadFileInfo != null && downloadFileInfo.getUrl() != null &&
                    (throwable.getMessage() == null || !throwable.getMessage().contains("can't reach path server"))) {
                // With a saved record that has a URL, and a message that is null or does not
                // mention "can't reach path server", the report uses the exception class name and
                // the record's URL. Otherwise it uses the raw message and the book protocol.
                error = throwable.getClass().getName();
                url = "downloadUrl=" + downloadFileInfo.getUrl();
            } else {
                error = throwable.getMessage();
                url = "downloadUrl=" + book.getBookProtocol();
            }

            // The school id and user name in the report come from getSourceName and getUserName,
            // that is the account fid and uid.
            String content = String
                    .format("download book error: title=%s, ssid=%s, schoolId=%s, username=%s, ip=%s, error=%s",
                            book.getTitle(), book.getSsid(), getSourceName(context),
                            getUserName(context), NetUtils.getLocalIp(), error);

            StringWriter stringWriter = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stringWriter));
            // info holds the URL part, then "&error=" and the full stack trace.
            String info = url + "&error=" + stringWriter.toString();
            FeedbackMessage feedbackMessage = new FeedbackMessage();
            feedbackMessage.setContent(content);
            feedbackMessage.setInfo(info);
            feedbackMessage.setSign(1);
            feedbackMessage.setMediaType(1);
            feedbackMessage.setMessageType(1);
            feedbackMessage.setState(1);
            feedbackMessage.setTime(System.currentTimeMillis());
            feedbackMessage.setOwner(AccountManager.getInstance().getDisplayName());
            feedbackMessage.setSchoolId(AccountManager.getInstance().getAccount().getFid());

            // The report is written to the log before it is returned.
            LogFacade.createWriter().write(feedbackMessage.toString());

            return feedbackMessage;
        }

        private boolean isDialogLocking() {
            // False until a report has been shown; after that, true for 5 minutes from
            // lastShowDlgTime.
            return hasShowDlg && System.currentTimeMillis() - lastShowDlgTime < DIALOG_LOCK_TIME;
        }

        public CustomerDialog createErrorDlg(final Context context, String error) {
            CustomerDialog dlg = new CustomerDialog(context);
            dlg.addMessage(error)
                    .setPositiveButton(R.string.yes, null);
            return dlg;
        }

        public boolean isNoMemoryError(Throwable throwable) {
            // A NoMemoryException, or an IOException whose message mentions no space left on the
            // device, counts as a no-space error.
            if (throwable instanceof NoMemoryException) {
                return true;
            }
            if (throwable instanceof IOException && throwable.getMessage() != null
                    && throwable.getMessage().contains("No space left on device")) {
                return true;
            }

            return false;
        }

        public boolean isSdcardError(Throwable throwable) {
            // A FileNotFoundException, or an IOException whose message mentions a missing file or
            // directory, counts as a storage error.
            if (throwable instanceof FileNotFoundException) {
                return true;
            }
            if (throwable instanceof IOException && throwable.getMessage() != null
                    && throwable.getMessage().contains("No such file or directory")) {
                return true;
            }

            return false;

        }

        public void onDownloadBookError(Context context, Book book, Throwable throwable) {
            if (throwable == null) {
                return;
            }

            // A NetworkErrorException skips counting entirely but still reaches the dialog checks
            // below.
            if (throwable instanceof NetworkErrorException) {
                // 忽略网络错误
            } else {
                errorCount++;
                // Example: errors at 0 s, 2 s and 8 s. The third sees 8000 ms since the first,
                // inside the 5 s to 10 min window, so a report is built, the count returns to 0
                // and the lock starts. The next error restarts at count 1 with a new first time.
                if (errorCount == 1) {
                    firstErrorTime = System.currentTimeMillis();

                } else if (errorCount >= 3) {
                    // 已经弹出一次对话框了，则在5分钟内不弹出对话框
                    if (isDialogLocking()) {
                        // This return also skips the no-space and storage dialogs below.
                        return;
                    }
                    long timeFromFirstError = System.currentTimeMillis() - firstErrorTime;
                    LogFacade.createWriter().write("timeFromFirstError\u3000" + timeFromFirstError);
                    if (timeFromFirstError > VALID_ERROR_MIN_TIME
                            && timeFromFirstError < VALID_ERROR_MAX_TIME) {
                        errorCount = 0;
                        FeedbackMessage feedbackMessage = createFeedbackMessage(context, book,
                                throwable);
                        Bundle args = new Bundle();
                        args.putSerializable("message", feedbackMessage);
                        showErrorDialog(context, args);
                        lastShowDlgTime = System.currentTimeMillis();
                        hasShowDlg = true;
                    } else if (timeFromFirstError >= VALID_ERROR_MAX_TIME) {
                        // 超出确定时间段，重新计数
                        errorCount = 0;
                    }
                }
            }

            // At most one dialog appears per call, and the no-space check runs first.
            if (isNoMemoryError(throwable)) {
                // A cached dialog is rebuilt when it has no owner activity or that activity is
                // finishing, then shown.
                if (noMemoryDlg == null || noMemoryDlg.getOwnerActivity() == null
                        || noMemoryDlg.getOwnerActivity().isFinishing()) {
                    noMemoryDlg = createErrorDlg(context,
                            context.getString(com.gartetor.R.string.no_enough_space_for_book));
                }
                noMemoryDlg.show();
            } else if (isSdcardError(throwable)) {
                if (sdcardErrorDlg == null || sdcardErrorDlg.getOwnerActivity() == null
                        || sdcardErrorDlg.getOwnerActivity().isFinishing()) {
                    sdcardErrorDlg = createErrorDlg(context,
                            context.getString(com.gartetor.R.string.cannot_create_file_sdcard_error));
                }
                sdcardErrorDlg.show();
            }
        }

        @Override
        public void run() {

        }

        public void showErrorDialog(final Context context, final Bundle args) {
        }
    }

}
