/*
 * Measures and deletes locally cached content for a bound Android service: shelf book downloads,
 * loose cache files, course videos and chat voice cache. A client binds, gets a ClearBinder,
 * registers ClearCacheListener callbacks with CacheListenerHub and may set one ProgressListener.
 * It then asks for a clear, either of a ClearCacheData or of a list of ClearCacheItem. Deletion
 * runs on a ClearWorker thread, which reports progress only by posting messages to ClearHandler.
 * The handler relays these on the thread it was created on and, when deletion ends, starts a
 * calculation pass. The DAOs and managers are built in onCreate, so every other method assumes
 * onCreate has already run.
 */
package com.elnoren.mobile.settings;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.bumptech.glide.Glide;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.bookshelf.BookShelfFragment;
import com.elnoren.bookshelf.BookshelfManager;
import com.elnoren.bookshelf.ShelfSyncManager;
import com.elnoren.bookshelf.dao.BookSync;
import com.elnoren.bookshelf.dao.WidgetShelfDao;
import com.elnoren.dao.BookDao;
import com.elnoren.dao.ShelfDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.document.Book;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.ChatCacheManager;
import com.elnoren.mobile.downloadcenter.download.DownloadDirs;
import com.elnoren.mobile.downloadcenter.download.DownloadManager;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.main.Model.ClearCacheData;
import com.elnoren.mobile.main.Model.ClearCacheItem;
import com.elnoren.mobile.note.dao.DynamicCacheDao;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.book.BookPathUtils;
import app.favorite.SiteNewsCache;
import app.favorite.SubscriptionDb;
import app.util5.BookUtils;
import app.video.db.DownloadThreadDao;

public class ClearCacheService extends Service {
    public static final String TAG = "ClearCacheService";
    /**
     * Built in onCreate and handed out by onBind, so a bind before onCreate would receive null.
     */
    public ClearBinder binder;
    public SubscriptionDb collectionDao;
    public SiteNewsCache siteDao;
    public ShelfDao bookShelfDao;
    public BookDao bookDao;
    /**
     * Holds a single listener, which setProgressListenerFromBinder replaces rather than adds to;
     * while it is null, ClearHandler drops start, progress and finish messages.
     */
    public ProgressListener progressListener;// 监听清理进度的接口
    /**
     * Fans ClearCacheListener callbacks out to every registered client. Created in onCreate, which
     * is why the handler and the start methods still check it for null.
     */
    public CacheListenerHub listenerHub;
    public BookDownloadProvider bookDownloadProvider;
    public DownloadManager downloadManager;
    /**
     * startCalc and isClearing check whether this thread is alive before a new calculation or
     * clear may begin.
     */
    public CalcThread calcThread;
    /**
     * Holds the current deletion thread; a new ClearWorker is created only when this is null or
     * has finished.
     */
    public ClearWorker clearThread;
    public ChatCacheManager messageManager;
    public Context mContext;
    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * service, and messages from ClearWorker are handled there.
     */
    public ClearHandler handler = new ClearHandler();

    /**
     * 将要删除的书籍同步到书架，并取消其下载任务
     *
     * @param books
     */
    public final void syncDeleteItems(List<ClearCacheItem> books) {
        // Builds one BookSync per item that is not the default shelf entry and not type 40964 or
        // 40961. For each such item it also cancels the download task keyed by the item id and
        // sets the shelf completed flag to 2. buildShelfCacheItem lists only books whose flag is
        // 1, so these books drop out of the next listing.
        List<BookSync> bookSyncs = new ArrayList<>();
        for (ClearCacheItem book : books) {
            // getItemId must be non-null here, because equals is called on it directly.
            if (book.getItemId().equals(BookShelfFragment.DEFAULT_CODE) || book.getItemType() == 40964 || book.getItemType() == 40961) {
                continue;
            }
            bookSyncs.add(toBookSync(book));
            bookDownloadProvider.cancelTask(String.valueOf(book.getItemId()));
            bookShelfDao.updateCompletedFlag(book.getItemId(), 2);
        }

        // The merge runs on the calling thread before syncShelf starts, so the new BookSync rows
        // exist when the sync reads them. The sync runs on its own thread and is not awaited, so
        // this method returns before the server side is updated.
        if (!bookSyncs.isEmpty()) {
            ShelfSyncManager.getInstance().mergeBookSyncs(mContext, bookSyncs);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ShelfSyncManager.getInstance().syncShelf(mContext);
                }
            }).start();
        }
    }

    /**
     * Operate code 0 is used for every item sent from here. The source comes from otherSet, which
     * buildShelfCacheItem fills with the book's source number.
     */
    public final BookSync toBookSync(ClearCacheItem book) {
        BookSync bookSync = new BookSync();
        bookSync.setUid(BookshelfManager.getInstance().getUserName(mContext));
        bookSync.setKey(book.getItemId());
        bookSync.setOperate(0);
        bookSync.setSource(book.getOtherSet());
        return bookSync;
    }

    /**
     * Resolves the book's key from the subject JSON of its stored row, then adds up, for each
     * download task with that enclosure, the downloaded archive and its unzipped folder named by
     * task id. For example, two tasks with a 3 MB archive and a 5 MB folder each give 16 MB. Null
     * tasks are skipped, and missing files add 0 through sizeOf.
     */
    public final long computeDownloadSize(Book book) {
        String bookId = BookUtils.getKeyFromJson(bookDao.get(book.ssid, SqliteBookDao.BOOK_INFO_MAPPER).subject);
        long size = 0;
        for (DownloadTask task : DownloadManager.getInstance(mContext).getTasksByEnclosure(bookId)) {
            if (task == null) {
                continue;
            }
            File file = new File(task.getFilePath(), task.getFileName());
            File unzipFile = new File(DownloadDirs.getSubscriptChapterDir(getApplicationContext()).getDirectory(), task.getId());
            size = size + sizeOf(file) + sizeOf(unzipFile);
        }
        return size;
    }

    /**
     * Adds the ssid.zip archive in the temp subscription folder to the unzipped folder named by
     * the book key in the subscription folder. Either one may be missing; sizeOf counts a missing
     * file as 0.
     */
    public final long computeBookSize(Book book) {
        String bookId = BookUtils.getKeyFromJson(bookDao.get(book.ssid, SqliteBookDao.BOOK_INFO_MAPPER).subject);
        File file = new File(DownloadDirs.getTempSubscriptDir(getApplicationContext()).getDirectory(), book.ssid + ".zip");
        File unzipFile = new File(DownloadDirs.getSubscriptDir(getApplicationContext()).getDirectory(), bookId);
        return sizeOf(file) + sizeOf(unzipFile);
    }


    /**
     * A null or empty list does nothing. Each task is looked up by the item id and then deleted.
     */
    public void deleteDownloadTasks(List<ClearCacheItem> cacheItems) {
        if (cacheItems == null || cacheItems.isEmpty()) return;
        for (ClearCacheItem item : cacheItems) {
            downloadManager.deleteTask(downloadManager.findTask(item.getItemId()));
        }
    }

    /**
     * If the argument is a plain file, the method returns at once. Otherwise it deletes each entry
     * in the folder whose name is not "<id>.mp4" for some id known to DownloadThreadDao. With ids
     * a and b, a.mp4 is kept while c.mp4 and a.tmp are deleted. A non-empty subfolder stays,
     * because File.delete removes only empty folders.
     */
    public final void removeUnlistedVideos(File videoFile) {
        if (videoFile.isFile()) return;

        List<String> visibleIds = DownloadThreadDao.getInstance(mContext).getAllVideoIds();

        boolean hasFile;
        File[] files = videoFile.listFiles();
        if (files == null) return;

        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            String fileName = file.getName();
            hasFile = false;
            // A linear scan per entry, so the cost grows with the number of files times the number
            // of ids.
            for (int j = 0; j < visibleIds.size(); j++) {
                if (StringUtils3.isEqual(fileName, visibleIds.get(j) + ".mp4")) {
                    hasFile = true;
                    break;
                }
            }
            if (!hasFile) {
                file.delete();
            }
        }
    }

    public class CalcThread extends Thread {

        @Override
        public void run() {

        }

    }

    /**
     * Starts a calculation only when no calculation thread is alive. Registered listeners get
     * onDeleteFinished right before the new thread starts. The DELETE_FINISHED handler case calls
     * this method, so that is how listeners hear that a clear has ended, and a direct
     * startCalcFromBinder call sends the same callback.
     */
    public final void startCalc() {
        if (calcThread == null || !calcThread.isAlive()) {
            if (null != listenerHub) {
                listenerHub.onDeleteFinished();
            }
            calcThread = new CalcThread();
            calcThread.start();
        }
    }

    /**
     * While a calculation is running, isClearing shows a toast, listeners get onStart, and the
     * request is dropped. If a ClearWorker is still alive, the request is also dropped, with no
     * callback at all.
     */
    public final void startClear(ClearCacheData clearType) {
        if (isClearing()) {
            if (null != listenerHub) {
                listenerHub.onStart();
            }
            return;
        }
        if (clearThread == null || !clearThread.isAlive()) {
            clearThread = new ClearWorker(handler, clearType);
            clearThread.start();
        }
    }

    /**
     * Follows the same guards as startClear, but hands the worker an explicit item list instead of
     * a ClearCacheData.
     */
    public final void startClearItems(List<ClearCacheItem> books) {
        if (isClearing()) {
            if (null != listenerHub) {
                listenerHub.onStart();
            }
            return;
        }
        if (clearThread == null || !clearThread.isAlive()) {
            clearThread = new ClearWorker(handler, books);
            clearThread.start();
        }
    }

    /**
     * Callbacks are fanned out by CacheListenerHub. onCalcFinished receives the ClearCacheData
     * carried in a CALC_FINISHED message.
     */
    public interface ClearCacheListener {
        void onStart();

        void onCalcFinished(ClearCacheData clearData);// data保存计算结果

        void onDeleteFinished();
    }

    /**
     * Called on the handler's thread. onProgress receives the percentage the worker put in arg1.
     */
    public interface ProgressListener {
        void onStart();

        void onProgress(int progress);
        void onFinished();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The same ClearBinder instance is returned to every client.
        return binder;
    }

    @Override
    public void onCreate() {
        // Every collaborator the clear paths use is created here. The download provider is
        // attached to this service and released in onDestroy.
        super.onCreate();
        mContext = this;
        bookShelfDao = new WidgetShelfDao(getApplicationContext());
        bookDao = new SqliteBookDao(getApplicationContext());
        listenerHub = new CacheListenerHub();
        collectionDao = SubscriptionDb.getInstance(getApplicationContext());
        binder = new ClearBinder();
        messageManager = new ChatCacheManager(mContext);
        downloadManager = DownloadManager.getInstance(mContext);
        bookDownloadProvider = new BookDownloadProvider();
        bookDownloadProvider.attach(mContext);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with attach in onCreate. A worker thread that is still running may go on using the
        // other DAOs after this point.
        bookDownloadProvider.release();
    }

    /**
     * Shelf sync and task cancellation happen first, for the whole list, before any local files or
     * shelf rows are removed. A null book from bookDao for type 40961 or 40964 skips only that
     * item, so the items after it are still removed.
     */
    public final void removeItems(List<ClearCacheItem> cacheItems) {
        // An empty list returns before syncDeleteItems runs, so no sync thread is started.
        if (cacheItems.isEmpty()) {
            return;
        }
        syncDeleteItems(cacheItems);
        for (ClearCacheItem item : cacheItems) {
            // The default shelf entry is skipped completely, and its shelf row is kept.
            if (item.getItemId().equals(BookShelfFragment.DEFAULT_CODE)) {
                continue;
            }
            // Types 40961 and 40964 are removed through BookshelfManager using the stored book
            // row, not a file path. buildShelfCacheItem sets an item path only for type 40962.
            if (item.getItemType() == 40961) {
                Book book = bookDao.get(item.getItemId(), SqliteBookDao.BOOK_INFO_MAPPER);
                if (book == null) {
                    continue;
                }
                BookshelfManager.getInstance().deleteBook(mContext, book);
            } else if (item.getItemType() == 40964) {
                Book book = bookDao.get(item.getItemId(), SqliteBookDao.BOOK_INFO_MAPPER);
                if (book == null) {
                    continue;
                }
                BookshelfManager.getInstance().deleteBook(mContext, book);
            } else {
                // Other types need a non-null item path. The whole folder, including its root, is
                // removed.
                File file = new File(item.getItemPath());
                deleteRecursive(file, true);
            }
            // Runs only for items that reached this point; an item skipped by continue keeps its
            // shelf row.
            bookShelfDao.delete(item.getItemId());
        }
    }

    /**
     * A plain file is deleted first; listFiles then returns null for it, so the loop is skipped.
     * In a folder, nested folders are always removed in full, but the top folder itself is removed
     * only when isDelDirectory is true. With false, it is left in place and empty.
     */
    public final void deleteRecursive(File file, boolean isDelDirectory) {
        if (file.isFile()) {
            file.delete();
        }
        File[] flist = file.listFiles();
        if (flist != null) {
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    deleteRecursive(flist[i], true);
                } else {
                    flist[i].delete();
                }
            }
        }
        if (isDelDirectory) {
            file.delete();
        }
    }

    /**
     * Lists shelf books whose completed flag is 1, leaving out the default entry. Source 13 maps
     * to type 40964 and is sized by computeDownloadSize, source 12 maps to 40961 and is sized by
     * computeBookSize, and every other source maps to 40962 with its folder size and path. The
     * parent's size is the sum; books of 10 MB and 25 MB give 35 MB. A null or empty shelf returns
     * an item with default size and children.
     */
    public final ClearCacheItem buildShelfCacheItem() {
        List<Book> books = bookShelfDao.getAllshelfbooks();
        ClearCacheItem item = new ClearCacheItem();
        List<ClearCacheItem> items = new ArrayList<>();
        long itemSize = 0;
        if (books != null && !books.isEmpty()) {
            long size;
            for (Book book : books) {
                if (StringUtils3.isEqual(book.getSsid(), BookShelfFragment.DEFAULT_CODE)) {
                    continue;
                }
                if (book.getCompleted() != 1) {
                    continue;
                }

                ClearCacheItem bookItem = new ClearCacheItem();
                bookItem.setItemId(book.ssid);
                if (book.getBook_source() == 13) {
                    bookItem.setItemType(40964);
                    size = computeDownloadSize(book);
                } else if (book.getBook_source() == 12) {
                    bookItem.setItemType(40961);
                    size = computeBookSize(book);
                } else {
                    File bookFile = BookPathUtils.getBookFolder(getApplicationContext(), book);
                    size = sizeOf(bookFile);
                    bookItem.setItemPath(bookFile.getAbsolutePath());
                    bookItem.setItemType(40962);
                }

                bookItem.setItemSize(size);
                bookItem.setItemName(book.getTitle());
                bookItem.setOtherSet(book.getBook_source());
                items.add(bookItem);
                itemSize += size;
            }
            item.setItemSize(itemSize);
            // Fills the parent's existing child list in place instead of setting a new one.
            item.getChildItem().clear();
            item.getChildItem().addAll(items);
        }

        return item;
    }

    /**
     * A plain file yields only a name and a size, with no type or path. For a folder, only its
     * top-level files become children and count toward the size, so subfolders are ignored. If
     * listFiles returns null, for example on a missing folder, the item has no size or type set.
     */
    public final ClearCacheItem buildFileItem(File item, int itemtype) {
        ClearCacheItem cachefiles = new ClearCacheItem();

        if (item.isFile()) {
            cachefiles.setItemName(item.getName());
            cachefiles.setItemSize(item.length());
            return cachefiles;
        }
        File[] flist = item.listFiles();

        long size = 0;
        List<ClearCacheItem> childItem = new ArrayList<>();
        if (flist != null) {
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isFile()) {
                    ClearCacheItem file = new ClearCacheItem();
                    file.setItemName(flist[i].getName());
                    file.setItemSize(flist[i].length());
                    file.setItemType(itemtype);
                    file.setItemPath(flist[i].getAbsolutePath());
                    childItem.add(file);
                    size += flist[i].length();
                }
            }
            cachefiles.setChildItem(childItem);
            cachefiles.setItemSize(size);
            cachefiles.setItemType(itemtype);
        }

        return cachefiles;
    }

    /**
     * Works like buildFileItem, but each child's id is its file name and its display name is
     * numbered. The counter advances only on files, so for a.mp4, sub/ and b.mp4 the names are
     * 课程视频1 and 课程视频2. File.listFiles guarantees no order, so the numbering can differ between
     * calls.
     */
    public final ClearCacheItem buildCourseVideoItem(File item, int itemType) {
        ClearCacheItem cachefiles = new ClearCacheItem();

        if (item.isFile()) {
            cachefiles.setItemName(item.getName());
            cachefiles.setItemSize(item.length());
            return cachefiles;
        }
        File[] flist = item.listFiles();

        long size = 0;
        List<ClearCacheItem> childItem = new ArrayList<>();
        if (flist != null) {
            int index = 1;
            for (int i = 0; i < flist.length; i++) {
                File file = flist[i];
                if (file.isFile()) {
                    ClearCacheItem childItemInfo = new ClearCacheItem();
                    childItemInfo.setItemId(file.getName());
                    childItemInfo.setItemName("课程视频" + (index++));
                    childItemInfo.setItemSize(file.length());
                    childItemInfo.setItemType(itemType);
                    childItem.add(childItemInfo);
                    childItemInfo.setItemPath(file.getAbsolutePath());
                    size += file.length();
                }
            }
            cachefiles.setChildItem(childItem);
            cachefiles.setItemSize(size);
            cachefiles.setItemType(itemType);
        }

        return cachefiles;
    }

    /**
     * A missing path gives 0, a file gives its length, and a folder gives the recursive total of
     * its files. An unreadable folder, where listFiles returns null, adds 0.
     */
    public final long sizeOf(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }

        long size = 0;
        File[] flist = file.listFiles();
        if (flist == null) return size;

        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + sizeOf(flist[i]);
            } else {
                size = size + flist[i].length();
            }
        }
        return size;
    }

    /**
     * Sums the image_manager_disk_cache folder under the app cache directory, counting subfolders
     * recursively. Any exception, including a null listing when the folder does not exist, is
     * printed, and the total so far is returned, which is 0 in that case.
     */
    public final long imageCacheSize() {
        long size = 0;
        try {
            File glideCacheDir = new File(getApplicationContext().getCacheDir() + File.separator + "image_manager_disk_cache");
            File[] files = glideCacheDir.listFiles();
            for (File file : files) {
                size += file.isDirectory() ? sizeOf(file) : file.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Looks only at calcThread; a running ClearWorker is handled by the separate isAlive check in
     * startClear. Each true result also shows a toast, so every refused request is visible to the
     * user.
     */
    public final boolean isClearing() {
        if (calcThread != null && calcThread.isAlive()) {
            CxToast.makeText(mContext, R.string.message_remove_cache_not_finished).show();

            return true;
        } else {
            return false;
        }
    }

    /**
     * Each dispatch iterates over a copy of the list. A listener can therefore register or
     * unregister during its own callback without a ConcurrentModificationException. Adding the
     * same listener twice makes it get every callback twice, and removeListener removes one
     * occurrence.
     */
    public class CacheListenerHub implements ClearCacheListener {
        public List<ClearCacheListener> listeners = new ArrayList<>();

        @Override
        public void onStart() {
            List<ClearCacheListener> tempListeners = new ArrayList<>();
            tempListeners.addAll(listeners);
            for (ClearCacheListener listener : tempListeners) {
                listener.onStart();
            }
            tempListeners.clear();
        }

        @Override
        public void onCalcFinished(ClearCacheData clearData) {
            List<ClearCacheListener> tempListeners = new ArrayList<>();
            tempListeners.addAll(listeners);
            for (ClearCacheListener listener : tempListeners) {
                listener.onCalcFinished(clearData);
            }
            tempListeners.clear();
        }

        @Override
        public void onDeleteFinished() {
            List<ClearCacheListener> tempListeners = new ArrayList<>();
            tempListeners.addAll(listeners);
            for (ClearCacheListener listener : tempListeners) {
                listener.onDeleteFinished();
            }
            tempListeners.clear();
        }

        public void addListener(ClearCacheListener listener) {
            listeners.add(listener);
        }

        public void removeListener(ClearCacheListener listener) {
            listeners.remove(listener);
        }
    }

    /**
     * Exactly one of clearType and cacheItems is set, depending on the constructor used. run wraps
     * the work between START_DELETE and DELETE_FINISHED, so the progress listener sees a start and
     * an end even when there is nothing to do.
     */
    public class ClearWorker extends Thread {
        List<ClearCacheItem> cacheItems;
        ClearCacheData clearType;
        Handler mHandler;

        public ClearWorker(ClearHandler handler, ClearCacheData clearType) {
            this.mHandler = handler;
            this.clearType = clearType;
        }

        public ClearWorker(ClearHandler mHandler, List<ClearCacheItem> item) {
            this.mHandler = mHandler;
            this.cacheItems = item;
        }

        @Override
        public void run() {
            mHandler.sendEmptyMessage(ClearHandler.START_DELETE);
            // If both fields were set, clearType would win; if neither is set, only the two
            // messages are sent.
            if (clearType != null) {
                clearCacheData(clearType);
            } else if (cacheItems != null) {
                clearCacheData(cacheItems);
            }
            mHandler.sendEmptyMessage(ClearHandler.DELETE_FINISHED);
        }

        /**
         * Type 40960 items are single paths deleted one by one; for a folder this succeeds only
         * when it is empty. Shelf types 40962, 40961 and 40964 are gathered so that removeItems,
         * and with it the shelf sync, runs once for the whole batch. Any other type is ignored.
         */
        private void clearCacheData(List<ClearCacheItem> caches) {
            List<ClearCacheItem> delShelfBooks = new ArrayList<>();
            File file;
            for (ClearCacheItem item : caches) {
                if (item.getItemType() == 40960) {
                    file = new File(item.getItemPath());
                    if (file.exists()) file.delete();
                } else if (item.getItemType() == 40962||item.getItemType()==40961||item.getItemType()==40964) {
                    delShelfBooks.add(item);
                }
            }
            if (!delShelfBooks.isEmpty()) {
                removeItems(delShelfBooks);
            }
        }

        private void clearCacheData(ClearCacheData data) {
            // Runs the collection step first and then the chat voice cache clear, on the worker
            // thread.
            clearCaches();
            clearMsgCache();
        }


        private void clearCaches() {
            getCurrentUserCollections();
        }

        private void clearGlidCache() {
            Glide.get(getApplicationContext()).clearDiskCache();
        }

        private void clearAllImages(final File[] flist, File[] cacheList, File[] covers, File[] downloads, final int totalDeleteSize, int curDeleteSize) {
            if (flist != null) {
                curDeleteSize = delete(flist, totalDeleteSize, curDeleteSize);
            }
            if (cacheList != null) {
                curDeleteSize = delete(cacheList, totalDeleteSize, curDeleteSize);
            }
            if (covers != null) {
                curDeleteSize = delete(covers, totalDeleteSize, curDeleteSize);
            }
            if (downloads != null) {
                curDeleteSize = delete(downloads, totalDeleteSize, curDeleteSize);
            }
            mHandler.obtainMessage(ClearHandler.ONPROCESS, 100, 0).sendToTarget();
        }

        private int delete(File[] flist, final int totalDeleteSize, int curDeleteSize) {
            for (int i = 0; i < flist.length; i++) {
                if (i > 0 && i % 50 == 0) {
                    LogFacade.createWriter().info(TAG, "delete image covers:" + curDeleteSize * 100 / totalDeleteSize + "%");
                    curDeleteSize++;
                    mHandler.obtainMessage(ClearHandler.ONPROCESS, curDeleteSize * 100 / totalDeleteSize, 0).sendToTarget();
                }
                if (flist[i].isFile()) {
                    flist[i].delete();
                } else {
                    delete(flist[i]);
                }
            }
            return curDeleteSize;
        }

        private void clearMsgCache() {
            // Delegates to ChatCacheManager, which was built in onCreate with this service as
            // context.
            messageManager.clearVoiceCache();
        }

        private List<RssCollectionsInfo> getCurrentUserCollections() {
            // Needs a signed-in account, because fid and uid are read from AccountManager's
            // current account.
            return collectionDao.getBySchool(AccountManager.getInstance().getAccount().getFid(), AccountManager.getInstance().getAccount().getUid());
        }

        private int clearAllSqliteData(List<RssCollectionsInfo> collections, final int totalDeleteSize, int curDeleteSize) {
            for (int i = 0; i < collections.size(); i++) {
                siteDao = SiteNewsCache.getInstance(getApplicationContext(), collections.get(i).getSiteId());
                siteDao.deleteAllNews();
                curDeleteSize += 1;
                LogFacade.createWriter().info(TAG, "delete site dao:" + curDeleteSize * 100 / totalDeleteSize + "%");
                mHandler.obtainMessage(ClearHandler.ONPROCESS, curDeleteSize * 100 / totalDeleteSize, 0).sendToTarget();
            }
            DynamicCacheDao dao = DynamicCacheDao.getInstance(mContext);
            dao.clearAll();
            return curDeleteSize;
        }

        private void delete(File item) {
            if (item == null) {
                return;
            }
            File[] children = item.listFiles();
            for (File child : children) {
                if (child.isFile()) {
                    child.delete();
                } else {
                    delete(child);
                }
            }
            item.delete();
        }

    }

    /**
     * Each method runs on the caller's thread and delegates to the service. Only the calculation
     * and deletion work itself moves to background threads.
     */
    public class ClearBinder extends Binder {
        public ClearBinder() {
        }

        public void registerListener(ClearCacheListener listener) {
            listenerHub.addListener(listener);
        }

        public void startCalcFromBinder() {
            startCalc();
        }

        public void clearSystemCache() {
            ClearCacheData clearData = new ClearCacheData();
            // Marks the request as a system-cache clear and sends it through the same guards as
            // clearWithData.
            clearData.setClearSystem(true);
            startClear(clearData);
        }

        public void clearWithData(ClearCacheData data) {
            startClear(data);
        }

        public void clearItems(List<ClearCacheItem> item) {
            startClearItems(item);
        }


        /**
         * The listener must be the same instance that was registered, because removal goes through
         * List.remove.
         */
        public void unregisterListener(ClearCacheListener listener) {
            listenerHub.removeListener(listener);
        }

        public void setProgressListenerFromBinder(ProgressListener clearListener) {
            // Replaces any earlier listener; passing null stops the start, progress and finish
            // callbacks.
            progressListener = clearListener;
        }
    }

    public class ClearHandler extends Handler {
        /**
         * Message codes shared with ClearWorker, which sends START_DELETE, ONPROCESS and
         * DELETE_FINISHED.
         */
        private static final int START_DELETE = 0;
        private static final int ONPROCESS = 1;
        private static final int CALC_FINISHED = 2;
        private static final int DELETE_FINISHED = 3;
        private static final int CALC_START = 4;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_DELETE:
                    if (progressListener != null) {
                        progressListener.onStart();
                    }
                    break;
                case ONPROCESS:
                    if (progressListener != null) {
                        // arg1 carries the percentage the sender worked out; arg2 is not read.
                        progressListener.onProgress(msg.arg1);
                    }
                    break;
                case DELETE_FINISHED:
                    LogFacade.createWriter().info(TAG, "DELETE_FINISHED");
                    if (progressListener != null) {
                        progressListener.onFinished();
                    }
                    // Finishing a deletion always leads to a calculation pass, which in turn sends
                    // onDeleteFinished to registered listeners.
                    startCalc();
                    break;
                case CALC_FINISHED:
                    if (null != listenerHub) {
                        // obj must be a ClearCacheData, or the cast throws on the handler thread.
                        listenerHub.onCalcFinished((ClearCacheData) msg.obj);
                    }
                    break;
                case CALC_START: {
                    if (null != listenerHub) {
                        // A CALC_START message is passed to listeners as onDeleteFinished, the
                        // same callback startCalc sends.
                        listenerHub.onDeleteFinished();
                    }
                    break;
                }
            }
        }
    }

}
