/*
 * Prepares a book for the reader and feeds it page and catalog data, running each step as a
 * background RxLoadTask whose outcome is delivered as LiveData of Resource2. openBook checks the
 * file, gives the book its id and, for PDZX books, unpacks it into a cached .epub. setupDocument
 * then configures the shared native EpubDocument (cache dir, fonts, layout, colours, text level),
 * opens the book and builds a file skeleton in which only the last-read file is paginated.
 * loadPages, loadFilePages, loadCatalogs, loadBookmark and the page-number loaders fill in the
 * rest later by querying whatever document EpubDocument.get() last opened, and updateSettings
 * pushes changed settings and repaginates the last-read file. Every task is passed to addTask
 * before load and calls removeTask from onComplete3.
 */
package com.elnoren.reader.epub;

import android.app.Application;
import android.graphics.Rect;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.elnoren.reader.CReader;
import com.elnoren.reader.CacheDirs;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.epub.nativeapi.EpubDocument;
import com.elnoren.reader.epub.nativeapi.EpubInfo;
import com.elnoren.reader.util.FileUtil;
import com.elnoren.reader.util.FontUtil;
import com.elnoren.reader.util.ListUtils;
import com.elnoren.router.reader.bean.CBook;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each public method builds one task, passes it to addTask, starts it with load and returns its
 * LiveData; the task's onComplete3 passes itself to removeTask.
 */
public class EpubBookLoader extends TaskGroup2 {

    /**
     * Log tag used by loadPages and updateSettings.
     */
    public static final String TAG = "EPUB_READER";

    /**
     * Emits TRUE when the book can be opened, or an error carrying FALSE. As side effects it sets
     * the book's id and, for PDZX books, its unzip path, both of which setupDocument reads
     * afterwards.
     */
    public LiveData<Resource2<Boolean>> openBook(@NonNull Application app, @NonNull EpubReaderState state) {
        RxLoadTask<Object[], Boolean> task = new RxLoadTask<Object[], Boolean>() {
            @Override
            public void onComplete3() {
                EpubBookLoader.this.removeTask(this);
            }

            @NonNull
            @Override
            public Resource2<Boolean> doInBackground(Object[] objects) {
                Resource2<Boolean> result;
                // The arguments arrive as the Object[] {app, state} built at the end of openBook;
                // these indexes must match that order.
                Application app = (Application) objects[0];
                EpubReaderState state = (EpubReaderState) objects[1];
                try {
                    CBook book = state.getBook();
                    String bookPath = book.getPath();
                    File bookFile = new File(bookPath);
                    // A missing path or a directory fails here, before an id is computed.
                    if (!bookFile.exists() || !bookFile.isFile()) {
                        result = Resource2.error("图书不存在", Boolean.FALSE);
                    } else {
                        // the id is derived from the first 4 MB of the file
                        String bookId = FileUtil.getFileId(bookFile, 1 << 22);
                        // The id is set before it is used below to name the cache files;
                        // setupDocument also uses it to name the parse cache directory.
                        state.getBook().setId(bookId);

                        boolean unzipResult = true;
                        // Only PDZX books are unpacked; any other format is opened later straight
                        // from its own path.
                        if (book.getFormat().isPdzx()) {
                            File cacheDir = CacheDirs.getUnzipDir(app);
                            if (!cacheDir.exists()) {
                                //noinspection ResultOfMethodCallIgnored
                                cacheDir.mkdirs();
                            }
                            // The unpacked file is named by the book id, so a book whose .epub is
                            // already in the cache skips unzipping and reuses it.
                            File epubFile = new File(cacheDir, book.getId() + ".epub");
                            if (!epubFile.exists()) {
                                // Unzipping writes to a .tmp file that is renamed only on success,
                                // so a failed unzip never leaves a file under the .epub name that
                                // the exists check above would take as finished. A .tmp left from
                                // an earlier attempt is deleted first.
                                File tempFile = new File(cacheDir, book.getId() + ".tmp");
                                if (tempFile.exists()) {
                                    //noinspection ResultOfMethodCallIgnored
                                    tempFile.delete();
                                }
                                unzipResult = CReader.get().getCallback().unzipPdzx(app, bookFile, tempFile);
                                if (unzipResult) {
                                    // renameTo returns false when the move fails, which ends in
                                    // the same open-failed error as a failed unzip.
                                    unzipResult = tempFile.renameTo(epubFile);
                                }
                            }
                            if (!unzipResult) {
                                result = Resource2.error("图书打开失败", Boolean.FALSE);

                            } else {
                                // setupDocument opens this path instead of book.getPath() for PDZX
                                // books.
                                book.setUnzipPath(epubFile.getAbsolutePath());
                                result = Resource2.success(Boolean.TRUE);
                            }
                        } else {
                            result = Resource2.success(Boolean.TRUE);
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    // Any throwable, including one from the unzip callback, becomes an error with
                    // its message and FALSE.
                    result = Resource2.error(t.getMessage(), Boolean.FALSE);
                }
                return result;
            }
        };
        addTask(task);
        return task.load(new Object[]{app, state});
    }

    /**
     * Success carries {EpubPageManager, Bookmark}, where the bookmark holds the last-read position
     * with a resolved page number. It reads the book id, and for PDZX books the unzip path, that
     * openBook set.
     */
    public LiveData<Resource2<Object[]>> setupDocument(@NonNull Application app, @NonNull EpubReaderState state) {
        RxLoadTask<Object[], Object[]> task = new RxLoadTask<Object[], Object[]>() {
            @NonNull
            @Override
            public Resource2<Object[]> doInBackground(Object[] objects) {
                Resource2<Object[]> result;
                Application app = (Application) objects[0];
                EpubReaderState state = (EpubReaderState) objects[1];
                try {
                    CBook book = state.getBook();
                    EpubPageManager epub = new EpubPageManager();
                    Bookmark lastBookmark = null;
                    // The parse cache directory is per book id and is passed to the native layer
                    // before the document is opened.
                    File cacheDir = CacheDirs.getParseDir(app, book.getId());
                    if (!cacheDir.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        cacheDir.mkdirs();
                    }
                    EpubDocument.get().nativeSetCacheDir(cacheDir.getAbsolutePath());

                    // native calls return 0 on success
                    int rc;

                    ReaderSettings settings = state.ensureSettings();
                    // fonts fall back to the built-in ones when missing
                    String fontZHPath = FontUtil.getFontPathById(app, settings.getFontIdZH());
                    String fontENPath = FontUtil.getFontPathById(app, settings.getFontIdEN());
                    if (ListUtils.isEmpty(fontZHPath) || !new File(fontZHPath).exists()) {
                        fontZHPath = FontUtil.getBuiltinFontPath(app, FontUtil.Language.ZH);
                    }
                    if (ListUtils.isEmpty(fontENPath) || !new File(fontENPath).exists()) {
                        fontENPath = FontUtil.getBuiltinFontPath(app, FontUtil.Language.EN);
                    }
                    // If there is no built-in English font either, the Chinese path is reused so
                    // both entries of the font array are set; a null Chinese path stops setup with
                    // the font error.
                    if (null == fontENPath) {
                        fontENPath = fontZHPath;
                    }

                    EpubInfo epubInfo = null;
                    // msg holds the text for the first step that fails. Each step below runs only
                    // while resUsable is still true, so if nativeLayout returns non-zero, the
                    // colour, text level and open steps are skipped and the layout message is
                    // returned.
                    String msg = "字体设置失败";
                    boolean resUsable;
                    resUsable = null != fontZHPath
                            && EpubDocument.get().nativeSetFontResource(new String[]{fontZHPath, fontENPath}) == 0;
                    if (resUsable) {
                        Rect rect = settings.getBounds();
                        rc = EpubDocument.get().nativeLayout(settings.getPageWidth(), settings.getPageHeight(),
                                rect.left, rect.top, rect.right, rect.bottom, settings.getDensity());
                        resUsable = (rc == 0);
                        if (!resUsable) {
                            msg = "页面绘制区域设置失败";
                        }
                    }
                    if (resUsable) {
                        rc = EpubDocument.get().nativeSetBackgroundColor(settings.getBackgroundColor());
                        // The foreground colour is pushed only when non-zero, and its return code
                        // is not checked, unlike the background colour's.
                        if (settings.getForegroundColor() != 0) {
                            EpubDocument.get().nativeSetForegroundColor(settings.getForegroundColor());
                        }
                        resUsable = (rc == 0);
                        if (!resUsable) {
                            msg = "背景颜色设置失败";
                        }
                    }
                    if (resUsable) {
                        rc = EpubDocument.get().nativeSetTextLevel(settings.getTextLevel());
                        resUsable = (rc == 0);
                        if (!resUsable) {
                            msg = "字体级别设置失败";
                        }
                    }
                    if (resUsable) {
                        if (book.getFormat().isPdzx()) {
                            epubInfo = EpubDocument.get().nativeOpenDocument(book.getUnzipPath());
                        } else {
                            epubInfo = EpubDocument.get().nativeOpenDocument(book.getPath());
                        }
                        // msg is cleared once the open is attempted, so a null EpubInfo from
                        // nativeOpenDocument leads to an error with a null message.
                        msg = null;
                    }
                    if (null != epubInfo) {
                        epub.setEpubInfo(epubInfo);
                        int fileCount = EpubDocument.get().nativeGetFileCount();
                        epub.setFileCount(fileCount);
                        // A file count of zero or less is treated as an unreadable book.
                        if (epub.getFileCount() <= 0) {
                            lastBookmark = null;
                            msg = "获取图书内容失败";
                        } else {
                            // Every file starts with one FILE-type placeholder page; loadPages or
                            // loadFilePages can paginate them later.
                            ArrayList<EpubFile> files = new ArrayList<>();
                            for (int i = 0; i < fileCount; i++) {
                                EpubFile file = new EpubFile();
                                file.setFileId(i);
                                ArrayList<EpubPage> pages = new ArrayList<>();
                                EpubPage page = new EpubPage();
                                page.setFile(file);
                                page.setPageType(EpubPage.PageType.FILE);
                                pages.add(page);
                                file.setPages(pages);
                                files.add(file);
                            }
                            epub.setFiles(files);

                            lastBookmark = state.ensureLastBookmark();
                            if (null == lastBookmark) {
                                lastBookmark = new Bookmark();
                            }
                            // An out-of-range fileId is reset on the state's own bookmark before
                            // it is used below as an index into files.
                            if (lastBookmark.fileId < 0 || lastBookmark.fileId >= files.size()) {
                                lastBookmark.reset();
                            }
                            int pageCount = EpubDocument.get().nativeGetPageCountByFile(lastBookmark.fileId);
                            // At least one page is built, so a native count of 0 still yields a
                            // single page numbered 1.
                            if (pageCount <= 0) {
                                pageCount = 1;
                            }
                            EpubFile lastFile = epub.getFiles().get(lastBookmark.fileId);
                            // The last-read file's FILE placeholder is replaced by PAGE entries
                            // numbered from 1; a count of 12 gives pages 1 to 12.
                            lastFile.getPages().clear();
                            lastFile.setPageCount(pageCount);
                            for (int i = 0; i < pageCount; i++) {
                                EpubPage page = new EpubPage();
                                page.setFile(lastFile);
                                page.setPageType(EpubPage.PageType.PAGE);
                                page.setPageNumber(i + 1);
                                lastFile.getPages().add(page);
                            }

                            // The page number is raised to at least 1 here but not capped at
                            // pageCount.
                            int pageNumber = EpubDocument.get().nativeGetPageNumberByBookmark(lastBookmark);
                            if (pageNumber <= 0) {
                                pageNumber = 1;
                            }
                            // The resolved number is written to the object returned by copy(), not
                            // to the bookmark obtained from state.
                            lastBookmark = lastBookmark.copy();
                            lastBookmark.pageNumber = pageNumber;
                        }
                    } else {
                        lastBookmark = null;
                    }

                    // A non-null lastBookmark serves as the success flag; every failure path above
                    // leaves it null.
                    if (null != lastBookmark) {
                        // A null catalog array becomes an empty list instead of an error.
                        Catalog[] catalogs = EpubDocument.get().nativeGetCatalog();
                        ArrayList<Catalog> catalogList = new ArrayList<>();
                        if (null != catalogs) {
                            Collections.addAll(catalogList, catalogs);
                        }
                        epub.setCatalogs(catalogList);
                        result = Resource2.success(new Object[]{epub, lastBookmark});
                    } else {
                        result = Resource2.error(msg, null);
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                    result = Resource2.error(e.getMessage(), null);
                }
                return result;
            }

            @Override
            public void onComplete3() {
                EpubBookLoader.this.removeTask(this);
            }

        };
        addTask(task);
        return task.load(new Object[]{app, state});
    }

    /**
     * Replaces the manager's catalog list with the native one. A null array gives an error that
     * still carries the manager as its data.
     */
    public LiveData<Resource2<EpubPageManager>> loadCatalogs(EpubPageManager binding) {
        RxLoadTask<EpubPageManager, EpubPageManager> task = new RxLoadTask<EpubPageManager, EpubPageManager>() {
            @NonNull
            @Override
            public Resource2<EpubPageManager> doInBackground(EpubPageManager binding) {
                Resource2<EpubPageManager> result;
                try {
                    Catalog[] catalogs = EpubDocument.get().nativeGetCatalog();
                    if (null != catalogs) {
                        ArrayList<Catalog> catalogList = new ArrayList<>();
                        Collections.addAll(catalogList, catalogs);
                        binding.setCatalogs(catalogList);
                        result = Resource2.success(binding);
                    } else {
                        result = Resource2.error("目录加载失败", binding);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    result = Resource2.error(t.getMessage(), binding);
                }
                return result;
            }

            @Override
            public void onComplete3() {
                EpubBookLoader.this.removeTask(this);
            }
        };
        addTask(task);
        return task.load(binding);
    }

    /**
     * Rebuilds every file's pages from the native page counts and replaces the file list, then
     * keeps only catalog entries that resolve to a valid file and a positive page number.
     */
    public LiveData<Resource2<EpubPageManager>> loadPages(EpubPageManager epub) {
        RxLoadTask<EpubPageManager, EpubPageManager> task = new RxLoadTask<EpubPageManager, EpubPageManager>() {
            @NonNull
            @Override
            public Resource2<EpubPageManager> doInBackground(EpubPageManager binding) {
                Resource2<EpubPageManager> result;
                try {
                    int fileCount = binding.getFileCount();
                    ArrayList<EpubFile> newFiles = new ArrayList<>();
                    for (int i = 0; i < fileCount; i++) {
                        EpubFile epubFile = new EpubFile();
                        epubFile.setFileId(i);
                        int pageCount = 0;
                        // Each file has its own try, so one failing count falls back to the
                        // placeholder page instead of failing the whole book.
                        try {
                            pageCount = EpubDocument.get().nativeGetPageCountByFile(i);
                            Log.i(TAG, String.format("load epub, file id : %d page count : %d", i, pageCount));
                        } catch (Throwable e) {
                            e.printStackTrace();
                            Log.e(TAG, String.format("load epub file id : %d load page count failed", i));
                        }
                        ArrayList<EpubPage> pages = new ArrayList<>();
                        if (pageCount > 0) {
                            epubFile.setPageCount(pageCount);
                            // Pages are numbered from 1; a count of 3 gives pages 1, 2 and 3.
                            for (int p = 0; p < epubFile.getPageCount(); p++) {
                                EpubPage newPage = new EpubPage();
                                newPage.setFile(epubFile);
                                newPage.setPageNumber(p + 1);
                                newPage.setPageType(EpubPage.PageType.PAGE);
                                pages.add(newPage);
                            }
                        } else {
                            // a single placeholder page marked with status -1
                            epubFile.setPageCount(1);
                            EpubPage newPage = new EpubPage();
                            newPage.setStatus(-1);
                            newPage.setFile(epubFile);
                            newPage.setPageNumber(1);
                            newPage.setPageType(EpubPage.PageType.PAGE);
                            pages.add(newPage);
                        }
                        epubFile.setPages(pages);

                        newFiles.add(epubFile);
                    }
                    binding.setFiles(newFiles);

                    ArrayList<Catalog> newCatalogs = new ArrayList<>();
                    Catalog[] catalogs = EpubDocument.get().nativeGetCatalog();
                    if (null != catalogs) {
                        for (Catalog catalog : catalogs) {
                            // Entries are dropped when their bookmark is null, names a file
                            // outside the new list, or has a page number of 0 or less; an entry
                            // pointing at file 7 in a 5-file book is skipped.
                            Bookmark bookmark = EpubDocument.get().nativeGetBookmark(catalog);
                            if (null == bookmark) {
                                continue;
                            }
                            if (bookmark.fileId < 0 || bookmark.fileId >= binding.getFiles().size()) {
                                continue;
                            }
                            int pageNumber = EpubDocument.get().nativeGetPageNumberByBookmark(bookmark);
                            if (pageNumber <= 0) {
                                continue;
                            }
                            // The resolved page number is stored on the bookmark, which is
                            // attached to the catalog entry that is kept.
                            bookmark.pageNumber = pageNumber;
                            catalog.bookmark = bookmark;
                            newCatalogs.add(catalog);
                        }
                    }
                    binding.setCatalogs(newCatalogs);
                    result = Resource2.success(binding);
                } catch (Throwable t) {
                    t.printStackTrace();
                    // An outer failure returns null as data, whereas loadCatalogs and
                    // loadFilePages return their input.
                    result = Resource2.error(t.getMessage(), null);
                }
                return result;
            }

            @Override
            public void onComplete3() {
                EpubBookLoader.this.removeTask(this);
            }
        };
        addTask(task);
        return task.load(epub);
    }


    /**
     * Paginates one file in place, using the same rule as loadPages: a positive count gives
     * numbered PAGE entries, otherwise one placeholder page with status -1.
     */
    public LiveData<Resource2<EpubFile>> loadFilePages(EpubFile binding) {
        RxLoadTask<EpubFile, EpubFile> task = new RxLoadTask<EpubFile, EpubFile>() {
            @NonNull
            @Override
            public Resource2<EpubFile> doInBackground(EpubFile binding) {
                Resource2<EpubFile> result;
                try {
                    int pageCount = EpubDocument.get().nativeGetPageCountByFile(binding.getFileId());
                    if (pageCount > 0) {
                        binding.setPageCount(pageCount);
                        ArrayList<EpubPage> pages = new ArrayList<>();
                        for (int p = 0; p < pageCount; p++) {
                            EpubPage newPage = new EpubPage();
                            newPage.setFile(binding);
                            newPage.setPageNumber(p + 1);
                            newPage.setPageType(EpubPage.PageType.PAGE);
                            pages.add(newPage);
                        }
                        binding.setPages(pages);
                        result = Resource2.success(binding);
                    } else {
                        binding.setPageCount(1);
                        ArrayList<EpubPage> pages = new ArrayList<>();
                        EpubPage newPage = new EpubPage();
                        newPage.setStatus(-1);
                        newPage.setFile(binding);
                        newPage.setPageNumber(1);
                        newPage.setPageType(EpubPage.PageType.PAGE);
                        pages.add(newPage);
                        binding.setPages(pages);
                        result = Resource2.success(binding);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    result = Resource2.error(t.getMessage(), binding);
                }
                return result;
            }

            @Override
            public void showLoading(EpubFile epubFile) {
                postResult(Resource2.loading(epubFile));
            }

            @Override
            public void onComplete3() {
                EpubBookLoader.this.removeTask(this);
            }
        };
        addTask(task);
        return task.load(binding);
    }

    /**
     * The data is always {catalog, bookmark}, with null for the bookmark when the native lookup
     * returns null or throws.
     */
    public LiveData<Resource2<Object[]>> loadBookmark(Catalog catalog) {
        RxLoadTask<Catalog, Object[]> task = new RxLoadTask<Catalog, Object[]>() {
            @NonNull
            @Override
            public Resource2<Object[]> doInBackground(Catalog binding) {
                Resource2<Object[]> result;
                try {
                    Bookmark bookmark = EpubDocument.get().nativeGetBookmark(binding);
                    if (null != bookmark) {
                        result = Resource2.success(new Object[]{binding, bookmark});
                    } else {
                        result = Resource2.error("获取书签失败", new Object[]{binding, null});
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    result = Resource2.error(t.getMessage(), new Object[]{binding, null});
                }
                return result;
            }

            @Override
            public void onComplete3() {
                EpubBookLoader.this.removeTask(this);
            }
        };
        addTask(task);
        return task.load(catalog);
    }

    /**
     * The data pairs the bookmark with its page number; a number of 0 or less is an error that
     * still reports that number, and a throw reports 0.
     */
    public LiveData<Resource2<Object[]>> loadPageNumber(Bookmark binding) {
        RxLoadTask<Bookmark, Object[]> task = new RxLoadTask<Bookmark, Object[]>() {
            @NonNull
            @Override
            public Resource2<Object[]> doInBackground(Bookmark binding) {
                Resource2<Object[]> result;
                try {
                    int pageNumber = EpubDocument.get().nativeGetPageNumberByBookmark(binding);
                    if (pageNumber > 0) {
                        result = Resource2.success(new Object[]{binding, pageNumber});
                    } else {
                        result = Resource2.error("获取页码失败", new Object[]{binding, pageNumber});
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    result = Resource2.error(t.getMessage(), new Object[]{binding, 0});
                }
                return result;
            }

            @Override
            public void onComplete3() {
                EpubBookLoader.this.removeTask(this);
            }
        };
        addTask(task);
        return task.load(binding);
    }

    public LiveData<Resource2<Map<Bookmark, Integer>>> loadPageNumbers(@NonNull List<Bookmark> bookmarks) {
        RxLoadTask<List<Bookmark>, Map<Bookmark, Integer>> task = new RxLoadTask<List<Bookmark>, Map<Bookmark, Integer>>() {
            @NonNull
            @Override
            public Resource2<Map<Bookmark, Integer>> doInBackground(List<Bookmark> binding) {
                Resource2<Map<Bookmark, Integer>> result;
                // Every bookmark is put in the map with 0 first, so if a native call throws
                // partway, the error still holds every bookmark: those already resolved with their
                // numbers, the rest with 0. Bookmarks that are equal under Bookmark's equals and
                // hashCode share one entry.
                Map<Bookmark, Integer> pageNumberMap = new HashMap<>();
                for (Bookmark bookmark : binding) {
                    pageNumberMap.put(bookmark, 0);
                }
                try {
                    for (Bookmark bookmark : binding) {
                        int pageNumber = EpubDocument.get().nativeGetPageNumberByBookmark(bookmark);
                        // Values from the native call are stored as they are, including 0 or
                        // negative numbers.
                        pageNumberMap.put(bookmark, pageNumber);
                    }
                    result = Resource2.success(pageNumberMap);
                } catch (Throwable t) {
                    t.printStackTrace();
                    result = Resource2.error(t.getMessage(), pageNumberMap);
                }
                return result;
            }

            @Override
            public void onComplete3() {
                EpubBookLoader.this.removeTask(this);
            }
        };
        addTask(task);
        return task.load(bookmarks);
    }

    /**
     * Applies only the settings that differ between the old and new objects, and repaginates the
     * last-read file when text level, fonts or page size changed. The result is {oldSettings,
     * newSettings, file, lastPage}.
     */
    public LiveData<Resource2<Object[]>> updateSettings(@NonNull Application app, @NonNull EpubReaderState state,
                                                        @NonNull ReaderSettings oldSettings, @NonNull ReaderSettings newSettings) {
        RxLoadTask<Object[], Object[]> task = new RxLoadTask<Object[], Object[]>() {
            @NonNull
            @Override
            public Resource2<Object[]> doInBackground(Object[] objects) {
                Log.i(TAG, "update settings");
                // The indexes follow the Object[] {app, state, oldSettings, newSettings} passed to
                // load at the end of this method.
                Application app = (Application) objects[0];
                EpubReaderState state = (EpubReaderState) objects[1];
                ReaderSettings oldSettings = (ReaderSettings) objects[2];
                ReaderSettings newSettings = (ReaderSettings) objects[3];

                boolean needReLayout = false;

                // Colour changes are pushed without setting needReLayout, so they never trigger
                // repagination.
                if (oldSettings.getBackgroundColor() != newSettings.getBackgroundColor()) {
                    EpubDocument.get().nativeSetBackgroundColor(newSettings.getBackgroundColor());
                }
                if (oldSettings.getForegroundColor() != newSettings.getForegroundColor()) {
                    EpubDocument.get().nativeSetForegroundColor(newSettings.getForegroundColor());
                }

                if (oldSettings.getTextLevel() != newSettings.getTextLevel()) {
                    EpubDocument.get().nativeSetTextLevel(newSettings.getTextLevel());
                    needReLayout = true;
                }

                if (!ListUtils.isEqual(oldSettings.getFontIdZH(), newSettings.getFontIdZH()) ||
                        !ListUtils.isEqual(oldSettings.getFontIdEN(), newSettings.getFontIdEN())) {
                    // fonts fall back to the built-in ones when missing
                    String fontZHPath = null;
                    String fontENPath = null;
                    try {
                        fontZHPath = FontUtil.getFontPathById(app, newSettings.getFontIdZH());
                        fontENPath = FontUtil.getFontPathById(app, newSettings.getFontIdEN());
                    } catch (Throwable t) {
                        t.printStackTrace();
                    } finally {
                        try {
                            if (ListUtils.isEmpty(fontZHPath) || !new File(fontZHPath).exists()) {
                                fontZHPath = FontUtil.getBuiltinFontPath(app, FontUtil.Language.ZH);
                            }
                            if (ListUtils.isEmpty(fontENPath) || !new File(fontENPath).exists()) {
                                fontENPath = FontUtil.getBuiltinFontPath(app, FontUtil.Language.EN);
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }

                    }
                    // Unlike setupDocument, the Chinese path is not reused for English; the fonts
                    // are sent only when both paths exist, yet needReLayout is set either way.
                    if (null != fontZHPath && null != fontENPath) {
                        EpubDocument.get().nativeSetFontResource(new String[]{fontZHPath, fontENPath});
                    }
                    needReLayout = true;
                }

                // Only width and height are compared, so a change of bounds or density alone does
                // not call nativeLayout.
                if (oldSettings.getPageWidth() != newSettings.getPageWidth() ||
                        oldSettings.getPageHeight() != newSettings.getPageHeight()) {
                    Rect rect = newSettings.getBounds();
                    EpubDocument.get().nativeLayout(newSettings.getPageWidth(), newSettings.getPageHeight(),
                            rect.left, rect.top, rect.right, rect.bottom, newSettings.getDensity());
                    needReLayout = true;
                }

                Bookmark lastPage = null;
                List<EpubFile> files = null;
                // the reloaded file of the last bookmark
                EpubFile file = null;
                Bookmark lastBookmark;
                // Repagination needs both a layout-affecting change and a last bookmark from
                // state; otherwise file and lastPage stay null.
                if (needReLayout && (lastBookmark = state.ensureLastBookmark()) != null) {


                    if (null != state.ensureEpub()) {
                        files = state.ensureEpub().getFiles();
                    }

                    // The fileId is reset if negative, or if it is past the end of a known
                    // non-empty file list; with no file list only the negative check applies.
                    // reset acts on the state's own bookmark.
                    if (lastBookmark.fileId < 0 || (null != files && files.size() > 0 && lastBookmark.fileId >= files.size())) {
                        lastBookmark.reset();
                    }

                    {
                        // A new EpubFile is built rather than updating the one held by the state's
                        // manager; the caller receives it in the result.
                        file = new EpubFile();
                        file.setFileId(lastBookmark.fileId);
                        int pageCount = EpubDocument.get().nativeGetPageCountByFile(lastBookmark.fileId);
                        Log.i(TAG, "updateSettings new page count : " + pageCount);

                        ArrayList<EpubPage> pages = new ArrayList<>();
                        if (pageCount > 0) {
                            for (int i = 0; i < pageCount; i++) {
                                EpubPage page = new EpubPage();
                                page.setFile(file);
                                page.setPageType(EpubPage.PageType.PAGE);
                                page.setPageNumber(i + 1);
                                pages.add(page);
                            }
                        } else {
                            // A count of 0 or less gives one placeholder page with status -1, and
                            // the file's page count is set to 1.
                            pageCount = 1;
                            EpubPage page = new EpubPage();
                            page.setStatus(-1);
                            page.setFile(file);
                            page.setPageType(EpubPage.PageType.PAGE);
                            page.setPageNumber(pageCount);
                            pages.add(page);
                        }
                        file.setPages(pages);
                        file.setPageCount(pageCount);

                        int pageNumber = EpubDocument.get().nativeGetPageNumberByBookmark(lastBookmark);
                        Log.i(TAG, "updateSettings new page number : " + pageNumber);
                        // The page number is clamped to the range 1 to pages.size(): a native 15
                        // with 12 pages becomes 12, and 0 becomes 1.
                        if (pageNumber < 1) {
                            pageNumber = 1;
                        } else if (pageNumber > pages.size()) {
                            pageNumber = pages.size();
                        }
                        // The new page number goes on the object returned by copy(); the state's
                        // bookmark does not receive it.
                        lastPage = lastBookmark.copy();
                        lastPage.pageNumber = pageNumber;

                        Log.i(TAG, String.format("updateSettings new last page : %d/%d", lastPage.fileId, lastPage.pageNumber));
                    }
                }

                // The result is always a success; file and lastPage are null unless the file was
                // repaginated.
                return Resource2.success(new Object[]{oldSettings, newSettings, file, lastPage});
            }


            @Override
            public void onComplete3() {
                EpubBookLoader.this.removeTask(this);
            }
        };
        addTask(task);
        return task.load(new Object[]{app, state, oldSettings, newSettings});
    }


}
