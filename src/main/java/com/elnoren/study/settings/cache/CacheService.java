/*
 * Runs as a bound Android service that measures and clears the app's cache folders, grouped into a
 * system item and a download item keyed by SYSTEM_KEY and DOWNLOAD_KEY. onCreate starts
 * loadDefaultItems, which builds both items on a background job and publishes each to systemItem
 * and downloadItem. It then stores them in cacheList and starts calculateSizes to walk every
 * folder and fill in byte counts. Clearing goes through CacheBinder into clearCacheItems or
 * clearCacheFiles, which delete on a background job and report the bytes freed through a new
 * LiveData. clearCacheFiles also drops the deleted files from the stored item afterwards.
 */
package com.elnoren.study.settings.cache;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.android.log.LogFacade;
import com.elnoren.bookshelf.ShelfRepository;
import com.elnoren.document.Book;
import com.elnoren.mobile.R;
import com.elnoren.study.settings.cache.book.BookCacheFactory;
import com.elnoren.study.settings.cache.book.BookDeleteCallback;
import com.elnoren.webkit.layer.StorageUnit;
import com.hyphenate.util.PathUtil;

import app.file.AppDirectories;
import app.util4.CommonUtils2;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import cache.Clearable;
import cache.ImageCache;
import cache.SizeLimiter;
import cache.SizeProvider;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

public class CacheService extends Service {

    public static final String SYSTEM_KEY = "system";
    public static final String DOWNLOAD_KEY = "download";

    /**
     * Current items shown to clients. loadDefaultItems replaces it wholesale, and
     * removeFilesFromItem and removeCacheItems replace it with an edited copy, while
     * calculateSizes updates the item objects inside it in place.
     */
    public MediatorLiveData<List<CacheItem>> cacheList;
    public MediatorLiveData<CacheItem> systemItem;
    public MediatorLiveData<CacheItem> downloadItem;

    /**
     * The LiveData holders are made here rather than in onCreate, so they already exist for any
     * code that touches them before the service is created.
     */
    public CacheService() {
        cacheList = new MediatorLiveData<>();
        systemItem = new MediatorLiveData<>();
        downloadItem = new MediatorLiveData<>();
    }

    /**
     * 重新计算各文件夹占用的空间大小
     */
    public final void calculateSizes() {
        // A snapshot of the list is taken here; the background job below measures these same item
        // objects, so their sizes change off the main thread.
        List<CacheItem> cacheItems = cacheList.getValue();
        if (cacheItems == null) {
            return;
        }
        JobFactory.createRetryJob().submit(new BackgroundWork<List<CacheItem>>() {
            @Override
            public List<CacheItem> doInBackground() {
                for (CacheItem cacheItem : cacheItems) {
                    List<CacheFile> cacheFileList = cacheItem.getFileList();
                    long size = 0L;
                    for (CacheFile cacheFile : cacheFileList) {
                        long dirSize = 0L;
                        if (cacheFile.getPath() != null) {
                            File dir = new File(cacheFile.getPath());
                            // getFileSize returns 0 for a missing path, so a folder that doesn't
                            // exist yet shows as zero bytes.
                            dirSize += getFileSize(dir);
                        }
                        cacheFile.setSize(dirSize);
                        SizeProvider executor = cacheFile.getClearExecutor();
                        // Executors that limit size get the measured folder size as their limit,
                        // e.g. a folder measured at 52428800 bytes gives a limit of 52428800.
                        if (executor instanceof SizeLimiter) {
                            ((SizeLimiter) executor).setSizeLimit(dirSize);
                        }
                        LogFacade.createWriter().log("cache directory size: " + dirSize + "(" + StorageUnit.BYTES.toMegabytesF(dirSize) + "MB)" + " dir: " + cacheFile.getPath());
                    }
                    // Item size is the sum of its file sizes, taken only after every file in the
                    // item has been measured.
                    for (CacheFile cacheFile : cacheFileList) {
                        size += cacheFile.getSize();
                    }
                    cacheItem.setSize(size);
                }
                return cacheItems;
            }
        }).enqueue(new TaskCallback<List<CacheItem>>() {
            @Override
            public void onComplete(List<CacheItem> cacheItems) {
                // The list may have been replaced by loadDefaultItems while the job ran, so
                // results are copied onto the current list by key rather than posted directly.
                List<CacheItem> list = cacheList.getValue();
                if (list == null) {
                    return;
                }
                boolean allMatch = true;
                for (CacheItem outer : list) {
                    CacheItem matchedItem = null;
                    for (CacheItem inner : cacheItems) {
                        if (Objects.equals(outer.getKey(), inner.getKey())) {
                            matchedItem = inner;
                            break;
                        }
                    }
                    if (matchedItem != null) {
                        outer.setSize(matchedItem.getSize());
                    } else {
                        allMatch = false;
                    }
                }
                cacheList.postValue(list);
                // If any current item had no match, the list changed under the job, so measuring
                // starts again against the new list; this repeats until one pass covers every key.
                if (!allMatch) {
                    calculateSizes();
                }
            }

            // Failures are ignored; sizes keep their previous values.
            @Override
            public void onError(Throwable error) {

            }
        });
    }

    /**
     * Sums file lengths under root with a breadth-first queue instead of recursion, so deep trees
     * can't overflow the stack. A plain file returns its own length and a missing path returns 0.
     * Folders whose listing fails (listFiles returns null) add nothing, and folder entries
     * themselves are not counted. Example: root holding a.txt of 100 bytes and sub/b.txt of 50
     * bytes gives 150.
     */
    public final long getFileSize(File root) {
        if (!root.exists()) {
            return 0L;
        }
        long size = 0L;
        if (root.isFile()) {
            size = root.length();
        } else {
            Deque<File> dirsToBeChecked = new ArrayDeque<>();
            dirsToBeChecked.add(root);
            while (!dirsToBeChecked.isEmpty()) {
                File dir = dirsToBeChecked.poll();
                File[] files = dir.listFiles();
                if (files == null) {
                    continue;
                }
                for (File file : files) {
                    if (file.isDirectory()) {
                        dirsToBeChecked.add(file);
                    } else {
                        size += file.length();
                    }
                }
            }
        }
        return size;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A new binder per bind; each one calls straight into this service instance, so every
        // client shares the same LiveData fields.
        return new CacheBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // An empty list goes in first so calculateSizes and observers see a value before the
        // background load finishes.
        cacheList.setValue(new ArrayList<>());
        loadDefaultItems();
    }

    /**
     * 删除缓存条目中的文件
     *
     * @param cacheItemKey 条目key
     * @param cacheFiles   条目的文件列表
     * @return 删除的缓存大小，单位 byte
     */
    public final LiveData<Long> clearCacheFiles(String cacheItemKey, List<CacheFile> cacheFiles) {
        MutableLiveData<Long> liveData = new MutableLiveData<>();
        // The item comes from createItemLiveData, which builds a fresh item from the key alone
        // rather than reading cacheList, so the inclusive flag and deleted callback are those of a
        // default CacheItem. createItemLiveData calls setValue, so this method must be called on
        // the main thread.
        CacheItem cacheItem = createItemLiveData(cacheItemKey).getValue();
        JobFactory.createRetryJob().submit(new BackgroundWork<Long>() {
            @Override
            public Long doInBackground() {
                long total = 0L;
                for (CacheFile cacheFile : cacheFiles) {
                    total += deleteFile(cacheFile, cacheItem != null ? cacheItem.isDeleteInclusive() : true);
                }
                Clearable deletedCallback = cacheItem != null ? cacheItem.getDeletedCallback() : null;
                if (deletedCallback != null) {
                    deletedCallback.clear();
                }
                return total;
            }
        }).enqueue(new TaskCallback<Long>() {
            @Override
            public void onComplete(Long clearSize) {
                // Only on success are the deleted files removed from the stored item; on error the
                // stored list stays as it was and 0 is reported.
                removeFilesFromItem(cacheItemKey, cacheFiles);
                liveData.postValue(clearSize);
            }

            @Override
            public void onError(Throwable error) {
                liveData.postValue(0L);
            }
        });
        return liveData;
    }

    /**
     * @param inclusive 为 true 时同时删除目录自身，否则仅清空目录内容
     * @param cacheFile 包含需要清理的目录
     * @return 删除的缓存大小，单位 byte
     */
    public final long deleteFile(CacheFile cacheFile, boolean inclusive) {
        // An entry with its own executor is not walked here; the returned byte count is whatever
        // the executor's getSize reports.
        SizeProvider executor = cacheFile.getClearExecutor();
        if (executor != null) {
            // 由条目自带的执行器负责清理
            return executor.getSize();
        }
        long clearSize = 0L;
        File dir = new File(cacheFile.getPath());
        if (!dir.exists()) {
            return 0L;
        }
        // A single file counts only if delete succeeds; a failed delete returns 0.
        if (dir.isFile()) {
            long length = dir.length();
            if (dir.delete()) {
                clearSize = length;
            }
            return clearSize;
        }
        // Two passes: a breadth-first walk deletes every file and records each visited folder on a
        // stack. Because parents are pushed before children, popping later removes the deepest
        // folders first, when they are already empty. Example: root/a/b is visited root, a, b and
        // deleted b, a, then root.
        Deque<File> filesToBeDeleted = new ArrayDeque<>();
        Deque<File> dirsToBeDeleted = new ArrayDeque<>();
        filesToBeDeleted.add(dir);
        while (!filesToBeDeleted.isEmpty()) {
            dir = filesToBeDeleted.poll();
            File[] files = dir.listFiles();
            if (files == null) {
                // A folder that can't be listed is skipped and never pushed onto the stack, so it
                // and its contents stay.
                continue;
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    filesToBeDeleted.add(file);
                } else {
                    long length = file.length();
                    boolean deleted = file.delete();
                    if (deleted) {
                        clearSize += length;
                    }
                    // The size logged is the running total for this call, not the single file's
                    // length.
                    LogFacade.createWriter().log("clear cache: " + deleted + " size: " + StorageUnit.BYTES.toMegabytesF(clearSize) + "MB " + file.getAbsolutePath());
                }
            }
            dirsToBeDeleted.push(dir);
        }
        // File.delete removes only empty folders, so a folder whose files failed to delete stays
        // and is logged as false.
        while (!dirsToBeDeleted.isEmpty()) {
            dir = dirsToBeDeleted.pop();
            boolean deleted;
            // The root is matched by path comparison because the loop variable is reused for every
            // directory taken from the stack.
            if (dir.compareTo(new File(cacheFile.getPath())) == 0) {
                // 根目录，按配置决定是否删除自身
                deleted = inclusive && dir.delete();
            } else {
                // 子目录，删除自身
                deleted = dir.delete();
            }
            LogFacade.createWriter().log("clear cache: " + deleted + " dir: " + dir.getAbsolutePath());
        }
        return clearSize;
    }

    /**
     * Gives bound clients access to the service. getItemLiveData serves only DOWNLOAD_KEY and
     * returns an empty LiveData with no value for any other key, including SYSTEM_KEY.
     */
    public class CacheBinder extends Binder {
        public LiveData<Long> clearItems(List<CacheItem> items) {
            return clearCacheItems(items);
        }

        public LiveData<Long> clearFiles(String cacheItemKey, List<CacheFile> files) {
            return clearCacheFiles(cacheItemKey, files);
        }

        public LiveData<CacheItem> getItemLiveData(String cacheKey) {
            if (Objects.equals(cacheKey, DOWNLOAD_KEY)) {
                return observeDownloadItem();
            }
            return new MutableLiveData<>();
        }

        public LiveData<List<CacheItem>> getCacheList() {
            return cacheList;
        }

        public void refreshItems() {
            loadDefaultItems();
        }
    }

    public final LiveData<Long> clearCacheItems(List<CacheItem> cacheItems) {
        MutableLiveData<Long> liveData = new MutableLiveData<>();
        // Copied so the caller can change its own list while the job runs without affecting which
        // items are cleared.
        List<CacheItem> items = new ArrayList<>();
        items.addAll(cacheItems);
        JobFactory.createRetryJob().submit(new BackgroundWork<Long>() {
            @Override
            public Long doInBackground() {
                long total = 0L;
                for (CacheItem cacheItem : items) {
                    List<CacheFile> cacheFiles = cacheItem.getFileList();
                    // An item with no file list clears nothing but still runs its deleted
                    // callback.
                    cacheFiles = cacheFiles != null ? cacheFiles : new ArrayList<>();
                    for (CacheFile cacheFile : cacheFiles) {
                        total += deleteFile(cacheFile, cacheItem.isDeleteInclusive());
                    }
                    // The callback runs once per item, after that item's files are deleted.
                    Clearable deletedCallback = cacheItem.getDeletedCallback();
                    if (deletedCallback != null) {
                        deletedCallback.clear();
                    }
                }
                return total;
            }
        }).enqueue(new TaskCallback<Long>() {
            @Override
            public void onComplete(Long clearSize) {
                // cacheList is not updated here; stored sizes stay until calculateSizes or
                // loadDefaultItems runs again.
                LogFacade.createWriter().log("clear cache total size: " + StorageUnit.BYTES.toMegabytesF(clearSize) + "MB");
                liveData.postValue(clearSize);
            }

            @Override
            public void onError(Throwable error) {
                liveData.postValue(0L);
            }
        });
        return liveData;
    }

    public final CacheItem buildSystemItem() {
        CacheItem item = new CacheItem();
        item.setKey(SYSTEM_KEY);
        item.setTitle(getString(R.string.clean_system));

        List<CacheFile> fileList = new ArrayList<>();

        // The app's external cache folder, which deleteFile clears by walking and deleting files
        // directly.
        CacheFile cacheFile = new CacheFile();
        cacheFile.setName(getString(R.string.clean_system));
        cacheFile.setPath(AppDirectories.getExternalCacheDirectory(getApplicationContext()).getDirectory().getAbsolutePath());
        fileList.add(cacheFile);

        CacheFile glideInternalCache = new CacheFile();
        glideInternalCache.setName("Glide Internal Cache");
        glideInternalCache.setPath(new File(getCacheDir(), "image_manager_disk_cache").getAbsolutePath());
        // Both image caches get an ImageCache executor, so deleteFile takes its count from the
        // executor instead of deleting files, and calculateSizes sets its limit to the measured
        // size.
        glideInternalCache.setClearExecutor(new ImageCache(getApplicationContext(), 0L));
        fileList.add(glideInternalCache);

        CacheFile glideExternalCache = new CacheFile();
        glideExternalCache.setName("Glide External Cache");
        glideExternalCache.setPath(new File(getExternalCacheDir(), "image_manager_disk_cache").getAbsolutePath());
        glideExternalCache.setClearExecutor(new ImageCache(getApplicationContext(), 0L));
        fileList.add(glideExternalCache);

        File voicePath = PathUtil.getInstance().getVoicePath();
        // Chat voice and video folders are added only when a path is available.
        if (voicePath != null) {
            CacheFile chatVoice = new CacheFile();
            chatVoice.setName("聊天音频");
            chatVoice.setPath(voicePath.getPath());
            fileList.add(chatVoice);
        }

        File videoPath = PathUtil.getInstance().getVideoPath();
        if (videoPath != null) {
            CacheFile chatVideo = new CacheFile();
            chatVideo.setName("聊天视频");
            chatVideo.setPath(videoPath.getPath());
            fileList.add(chatVideo);
        }

        item.setFileList(fileList);
        item.setDetails(false);
        // Not inclusive: clearing empties these folders but keeps the root folders themselves.
        item.setDeleteInclusive(false);
        return item;
    }

    public final CacheItem buildDownloadItem() {
        CacheItem item = new CacheItem();
        item.setKey(DOWNLOAD_KEY);
        item.setTitle(getString(R.string.clean_download));

        List<CacheFile> fileList = new ArrayList<>();
        ShelfRepository repository = new ShelfRepository(getApplication());
        List<Book> books = repository.getUnclassifiedBooks();
        // Books with a blank ssid are left out, so they are never listed or cleared here.
        for (Book book : books) {
            if (CommonUtils2.isBlank(book.getSsid())) {
                continue;
            }
            fileList.add(BookCacheFactory.createCacheFileWithCallback(getApplicationContext(), book, null));
        }

        item.setFileList(fileList);
        item.setDetails(true);
        // Inclusive: each book's root path is deleted along with its content, and
        // BookDeleteCallback runs after the files go.
        item.setDeleteInclusive(true);
        item.setDeletedCallback(new BookDeleteCallback(getApplicationContext()));
        return item;
    }

    public LiveData<CacheItem> observeDownloadItem() {
        return downloadItem;
    }

    public final void loadDefaultItems() {
        // Both items are built on a background job; each is posted to its own LiveData as soon as
        // it is built, before cacheList gets the pair.
        JobFactory.createRetryJob().submit(new BackgroundWork<List<CacheItem>>() {
            @Override
            public List<CacheItem> doInBackground() {
                List<CacheItem> items = new ArrayList<>();
                CacheItem system = buildSystemItem();
                items.add(system);
                systemItem.postValue(system);

                CacheItem download = buildDownloadItem();
                items.add(download);
                downloadItem.postValue(download);

                return items;
            }
        }).enqueue(new TaskCallback<List<CacheItem>>() {
            @Override
            public void onComplete(List<CacheItem> cacheItems) {
                // setValue replaces the whole list, dropping any items removed earlier. Sizes are
                // measured only after the new list is in place, since calculateSizes reads
                // cacheList.
                cacheList.setValue(cacheItems);
                calculateSizes();
            }

            @Override
            public void onError(Throwable error) {

            }
        });
    }

    /**
     * Works on a shallow copy of the list, but the matching item is the same object, so its file
     * list is edited in place. Each given file removes at most one entry with the same path. The
     * changed item is also posted to systemItem or downloadItem by key; other keys update only
     * cacheList.
     */
    public final void removeFilesFromItem(String cacheItemKey, List<CacheFile> cacheFiles) {
        List<CacheItem> lists = new ArrayList<>();
        lists.addAll(cacheList.getValue());
        CacheItem cacheItem = null;
        for (CacheItem item : lists) {
            if (Objects.equals(item.getKey(), cacheItemKey)) {
                cacheItem = item;
                break;
            }
        }
        if (cacheFiles == null) {
            return;
        }
        for (CacheFile file : cacheFiles) {
            Iterator<CacheFile> iterator = cacheItem.getFileList().iterator();
            while (iterator.hasNext()) {
                CacheFile file1 = iterator.next();
                if (Objects.equals(file1.getPath(), file.getPath())) {
                    iterator.remove();
                    break;
                }
            }
        }
        if (SYSTEM_KEY.equals(cacheItemKey)) {
            systemItem.postValue(cacheItem);
        } else if (DOWNLOAD_KEY.equals(cacheItemKey)) {
            downloadItem.postValue(cacheItem);
        }
        cacheList.postValue(lists);
    }

    /**
     * Every key gives the same result without reading cacheList: a new item with that key and an
     * empty file list, in a LiveData already holding it.
     */
    public final MutableLiveData<CacheItem> createItemLiveData(String cacheItemKey) {
        if (SYSTEM_KEY.equals(cacheItemKey)) {
        } else if (DOWNLOAD_KEY.equals(cacheItemKey)) {
        }
        CacheItem cacheItem = new CacheItem();
        cacheItem.setKey(cacheItemKey);
        cacheItem.setFileList(new ArrayList<>());
        MutableLiveData<CacheItem> data = new MutableLiveData<>();
        data.setValue(cacheItem);
        return data;
    }

    /**
     * Removes at most one stored item per key given; keys not present are ignored. Uses setValue,
     * so it must run on the main thread.
     */
    public final void removeCacheItems(List<CacheItem> cacheItems) {
        List<CacheItem> list = new ArrayList<>();
        list.addAll(cacheList.getValue());
        for (CacheItem item : cacheItems) {
            Iterator<CacheItem> iterator = list.iterator();
            while (iterator.hasNext()) {
                CacheItem inner = iterator.next();
                if (Objects.equals(item.getKey(), inner.getKey())) {
                    iterator.remove();
                    break;
                }
            }
        }
        cacheList.setValue(list);
    }
}
