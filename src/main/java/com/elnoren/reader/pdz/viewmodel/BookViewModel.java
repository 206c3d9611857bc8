/*
 * Drives the page reader: it opens the book through a PageLoader2, renders single pages through
 * that loader's PageLoader3, loads the catalog, and frees page bitmaps outside a small window
 * around the target page. pages is the per-page cache of Result2<PageInfo2>; it is handed to the
 * loader in the constructor, and its slots switch between idle, cancelled and failure results as
 * pages are rendered or recycled. Results reach the UI through separate MediatorLiveData channels
 * for open state, catalog, page results and page indexes, each fed by a one-shot source that is
 * removed on its first value. ScreenMetrics is initialised in the constructor and reset in
 * onCleared, and the opened flag set from the open result gates read-point reporting.
 */
package com.elnoren.reader.pdz.viewmodel;

import android.app.Application;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.android.log.LogFacade;
import com.elnoren.reader.CReader;
import com.elnoren.reader.pdz.bookcatalog.CatalogLoader;
import com.elnoren.reader.statistics.ReadPointReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.annotation.AnnotationStyle;
import reader.core.PdfParserHolder;
import reader.core.Result2;
import reader.model.PageInfo2;
import reader.model.ReaderConfig;
import reader.model.ReaderContext;
import reader.model.ScreenMetrics;
import pagerender.PageLoader2;
import pagerender.PageLoader3;
import app.util4.CommonUtils2;

public class BookViewModel extends BaseBookViewModel {
    public static final String TAG = "BookViewModel";

    public MediatorLiveData<Result2<?>> openResults; // 使用 LiveData 来通知打开电子书的状态
    public MediatorLiveData<Result2<?>> catalogResults; // 用来获取到电子书的目录
    public MediatorLiveData<Result2<PageInfo2>> pageResults; // 使用 LiveData 来通知获取电子书的页面的状态
    public MediatorLiveData<Integer> pageIndexResults; // 使用 LiveData 来通知获取电子书的页面位置的状态
    public PageLoader2 pageLoader; // 用来获取电子书页面
    public CatalogLoader catalogLoader; // 用来获取电子书的目录
    public List<Result2<PageInfo2>> pages; // 用来缓存电子书的页面
    public AnnotationStyle annotationStyle;
    public ReaderConfig readerConfig;
    /**
     * True once the open result reports isCancelled; reportReadPoint does nothing while it is
     * false.
     */
    public boolean opened;

    public BookViewModel(@NonNull Application application, ReaderContext bookStorage) {
        super(application, bookStorage);
        openResults = new MediatorLiveData<>();
        catalogResults = new MediatorLiveData<>();
        pageResults = new MediatorLiveData<>();
        pageIndexResults = new MediatorLiveData<>();
        // Initialises the shared screen metrics whose scale changePage compares against; onCleared
        // resets them.
        ScreenMetrics.getInstance().initScreenSize(application);
        pages = new ArrayList<>();
        pageLoader = new PageLoader2(bookStorage).setPageList(pages);
        annotationStyle = new AnnotationStyle();
        readerConfig = new ReaderConfig(application);
    }

    /**
     * Drops the one-shot open source, records whether the book opened, and posts the raw result,
     * including null.
     */
    private void onOpenResult(LiveData<Result2> source, Result2 result2) {
        openResults.removeSource(source);
        opened = result2 != null && result2.isCancelled();
        openResults.postValue(result2);
    }

    public LiveData<Result2<?>> getCatalogResults() {
        return catalogResults;
    }

    public int getCurrentPosition() {
        return pageLoader.getPageCount();
    }

    /**
     * Ignores positions outside the page cache. For a valid position the current page is always
     * updated, but the read job and a read-point report with status 1 are sent only when the
     * position actually changes.
     */
    public void selectPage(int newPosition) {
        if (newPosition < 0 || newPosition >= pages.size()) {
            return;
        }
        int oldPosition = bookStorage.getCurrentPosition();
        //设置当前页
        bookStorage.setCurrentPosition(newPosition);
        bookStorage.setCurrentPage(pages.get(newPosition).getData());
        if (oldPosition != newPosition) {
            sendReadBookJob();
            reportReadPoint(1);
        }
    }

    public LiveData<Result2<?>> getOpenResults() {
        return openResults;
    }

    public List<Result2<PageInfo2>> getPages() {
        return pages;
    }

    public LiveData<Result2<PageInfo2>> getPageResults() {
        return pageResults;
    }

    public LiveData<Integer> getPageIndexResults() {
        return pageIndexResults;
    }

    public void startPageLoader() {
        pageLoader.processBookStorage(bookStorage);
    }

    /**
     * Runs for online books only, and needs bookStorage to already hold a current page, which
     * selectPage sets before calling this.
     */
    public final void sendReadBookJob() {
        if (bookStorage.isOnline()) {
            PageInfo2 pageInfo = bookStorage.getCurrentPage();
            CReader.get().getCallback().sendReadBookJob(bookStorage.getSsId(), pageInfo.getPageNo(), pageInfo.getPageType(), bookStorage.getPageNums());
        }
    }

    /**
     * 记录阅读轨迹
     */
    public void reportReadPoint(int status) {
        // Reporting runs only after the book has opened, when the callback supports the analysis
        // type and a current page exists. Any Throwable is printed rather than propagated, so a
        // reporting error does not reach the caller.
        try {
            boolean isSupportAnalysis;
            if (opened) {
                String analysisType = "";
                if (bookStorage.getBookType() == 3) {
                    analysisType = "";
                } else if (bookStorage.getBookType() == 2) {
                    analysisType = "";
                }
                isSupportAnalysis = CommonUtils2.isNotBlank(analysisType)
                        && CReader.get().getCallback() != null
                        && CReader.get().getCallback().isSupportAnalysis(analysisType);
                if (isSupportAnalysis && bookStorage.getCurrentPage() != null) {
                    int pos = bookStorage.getCurrentPage().getPageNo();
                    // Source, read origin and extra data come from the online book or the local
                    // book, whichever bookStorage.isOnline selects.
                    int source = bookStorage.isOnline() ? bookStorage.getOnlineBook().getSource() : bookStorage.getBook().getSource();
                    int readFrom = bookStorage.isOnline() ? bookStorage.getOnlineBook().getReadFrom() : bookStorage.getBook().getReadFrom();
                    String enc = bookStorage.isOnline() ? bookStorage.getOnlineBook().getAnalysisExt() : bookStorage.getBook().getAnalysisExt();
                    ReadPointReporter.reportReadPoint(bookStorage.getSsId(), analysisType, status, source, readFrom, pos, bookStorage.getPageNums(), -1, enc);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void observeCatalog() {
        // The catalog loader is created on the first request and reused afterwards.
        if (catalogLoader == null) {
            catalogLoader = new CatalogLoader(bookStorage);
        }
        final LiveData<Result2<?>> current = catalogLoader.loadCatalog();
        this.catalogResults.addSource(current, new Observer<Result2<?>>() {
            @Override
            public void onChanged(@Nullable Result2 bookResource) {
                catalogResults.removeSource(current);
                catalogResults.postValue(bookResource);
            }
        });
    }

    /**
     * Renders page index at the given scale and keeps the bitmap only if it still fits. That means
     * the user is still at index, the screen scale equals the scale captured at request time, and
     * the result is the same page type and number. If so, the bitmap moves into the cached
     * PageInfo2 and index is posted; otherwise -1 is posted. Does nothing if the page loader is
     * not ready.
     */
    public void changePage(final int index, final float scale) {
        PageLoader3 loader = pageLoader.getLoader();
        if (loader == null) {
            return;
        }
        final Result2<PageInfo2> pageResult = pages.get(index);
        final LiveData<Result2<PageInfo2>> loadLive = loader.load(pageResult.getData());
        pageIndexResults.addSource(loadLive, new Observer<Result2<PageInfo2>>() {
            @Override
            public void onChanged(@Nullable Result2<PageInfo2> pageInfo2Result2) {
                pageIndexResults.removeSource(loadLive);
                if (pageInfo2Result2.isCancelled()) {
                    int currentPosition = bookStorage.getCurrentPosition();
                    PageInfo2 oldPage = pageResult.getData();
                    PageInfo2 newPage = pageInfo2Result2.getData();
                    if (currentPosition == index && scale == ScreenMetrics.getInstance().getScale()
                            && oldPage.getPageNo() == newPage.getPageNo()
                            && oldPage.getPageType() == newPage.getPageType()) {
                        oldPage.setBitmap(newPage.getBitmap());
                        pageIndexResults.setValue(index);
                        return;
                    }
                    // The freshly rendered bitmap is not used, so it is recycled here.
                    pageInfo2Result2.getData().recycleBitmap();
                }
                pageIndexResults.setValue(-1);
            }
        });
    }

    /**
     * Recycles every cached page's bitmap and resets its state, but leaves each slot's Result2 as
     * it is.
     */
    public void resetPages() {
        for (Result2<PageInfo2> pageResult : pages) {
            PageInfo2 pageInfo = pageResult.getData();
            pageInfo.recycleBitmap();
            pageInfo.reset();
        }
    }

    /**
     * Returns false for an index outside the cache or a slot that is still idle. Otherwise it
     * frees the bitmap, hides the notes, and replaces the slot with an idle result wrapping the
     * same PageInfo2.
     */
    public boolean recyclePage(int index) {
        if (index < 0 || index >= pages.size()) {
            return false;
        }
        Result2<PageInfo2> pageInfoResult = pages.get(index);
        if (pageInfoResult.isIdle()) {       //没有加载的页，不进行回收
            return false;
        }
        PageInfo2 pageInfo = pageInfoResult.getData();
        if (pageInfo.hasBitmap()) {
            pageInfo.recycleBitmap();
        }
        pageInfo.setShowNotes(false);
        pages.set(index, Result2.<PageInfo2>ofIdle(pageInfo));
        return true;
    }


    /**
     * Debug helper that logs, separated by spaces, the indexes of cached pages that still hold a
     * bitmap.
     */
    public final void logNotRecycled() {
        StringBuilder sb = new StringBuilder(0);
        for (int index = 0; index < pages.size(); index++) {
            if (pages.get(index).getData().hasBitmap()) {
                sb.append(index).append(" ");
            }
        }
        LogFacade.createWriter().d(TAG, "not recycle position:" + sb.toString());
    }

    /**
     * Keeps bitmaps only for targetPosition and its neighbours. If the page at currentPosition has
     * no live bitmap, only that page is reset and nothing else is recycled. The window is clamped
     * at both ends: with 5 pages and target 0, left stays 0 and right becomes 1, so pages 2 to 4
     * are reset; with target 4, the window is 3..4.
     */
    public void recyclePages(int currentPosition, int targetPosition) {
        Result2<PageInfo2> pageResult = pages.get(currentPosition);
        PageInfo2 pageInfo = pageResult.getData();
        Bitmap bitmap = pageInfo.getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            pageInfo.reset();
            return;
        }
        int left = targetPosition - 1;
        if (left < 0) {
            left = targetPosition;
        }
        int right = targetPosition;
        if (targetPosition != pages.size() - 1) {
            right = targetPosition + 1;
        }
        long begin = System.currentTimeMillis();
        for (int index = 0; index < pages.size(); index++) {
            // Each page outside the window is reset, but its slot becomes idle only if it had a
            // bitmap to recycle.
            if (index < left || index > right) {
                pageInfo = pages.get(index).getData();
                pageInfo.reset();
                if (pageInfo.hasBitmap()) {
                    pageInfo.recycleBitmap();
                    pages.set(index, Result2.<PageInfo2>ofIdle(pageInfo));
                }
            }
        }
        long end = System.currentTimeMillis();
        LogFacade.createWriter().d(TAG, "recycle time:" + (end - begin));
        logNotRecycled();
    }

    public ReaderContext getBookStorage() {
        return bookStorage;
    }

    public AnnotationStyle getAnnotationStyle() {
        return annotationStyle;
    }

    /**
     * Destroys the page renderer if one exists, then releases the shared PDF parser and screen
     * metrics singletons.
     */
    @Override
    public void onCleared() {
        super.onCleared();
        PageLoader3 pageLoader3 = pageLoader.getLoader();
        if (pageLoader3 != null) {
            pageLoader3.destroy();
        }
        PdfParserHolder.getInstance().release();
        ScreenMetrics.getInstance().reset();
    }

    /**
     * Runs two independent cleanups, each in its own try so a failure in one does not skip the
     * other. First, the book file is deleted when the book is flagged for deletion after reading.
     * Second, for the two listed read types, every file directly inside the PDF cache directory is
     * deleted.
     */
    public void cleanupFiles() {
        try {
            if (bookStorage.getBook().isDeleteAfterRead()) {
                String bookPath = bookStorage.getBook().getBookPath();
                File file = new File(bookPath);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            //ignore file delete failure
        }
        try {
            int bookReadtype = bookStorage.getBookReadType();
            if (bookReadtype == 2 || bookReadtype == 51) {
                String pdzDir = bookStorage.getPdfCachePath();
                if (CommonUtils2.isNotBlank(pdzDir)) {
                    File dir = new File(pdzDir);
                    File[] files = dir.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        files[i].delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search for the cache slot whose page has this type and number, skipping null slots
     * and null data; returns -1 when none matches. The parameters come in the order type, then
     * number.
     */
    public int indexOf(int pageType, int pageNo) {
        for (int index = 0; index < pages.size(); index++) {
            Result2<PageInfo2> pageInfoResult = pages.get(index);
            if (pageInfoResult != null) {
                if (pageInfoResult.getData() != null) {
                    if (pageInfoResult.getData().getPageNo() == pageNo) {
                        if (pageInfoResult.getData().getPageType() == pageType) {
                            return index;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Same search keyed by an existing PageInfo2's number and type; pageInfo itself must not be
     * null.
     */
    public int indexOf(PageInfo2 pageInfo) {
        for (int index = 0; index < pages.size(); index++) {
            Result2<PageInfo2> pageInfoResult = pages.get(index);
            if (pageInfoResult != null) {
                if (pageInfoResult.getData() != null) {
                    if (pageInfoResult.getData().getPageNo() == pageInfo.getPageNo()) {
                        if (pageInfoResult.getData().getPageType() == pageInfo.getPageType()) {
                            return index;
                        }
                    }
                }
            }
        }
        return -1;
    }

    public ReaderConfig getReaderConfig() {
        return readerConfig;
    }

    public void openBook(boolean openByURI) {
        // The loader's result is cast to a raw LiveData so it can be handed to onOpenResult, which
        // removes this source after its first value.
        final LiveData<Result2> current = (LiveData) pageLoader.openBook(openByURI);
        this.openResults.addSource(current, result2 -> onOpenResult(current, result2));
    }

    /**
     * Re-renders pageInfo into slot index. A success result stores an idle slot and posts nothing.
     * A cancelled result for the same page copies the new bitmap into pageInfo and stores a
     * cancelled result wrapping it, and a failure is stored as it is. Every case except success
     * posts the result to pageResults, including a cancelled result for a different page, which is
     * not stored.
     */
    public void refreshPage(final PageInfo2 pageInfo, final int index) {
        PageLoader3 pageLoader3 = pageLoader.getLoader();
        if (pageLoader3 == null) {
            return;
        }
        final LiveData<Result2<PageInfo2>> loadLive = pageLoader3.load(pageInfo);
        this.pageResults.addSource(loadLive, new Observer<Result2<PageInfo2>>() {
            @Override
            public void onChanged(@Nullable Result2<PageInfo2> result2Result2) {
                pageResults.removeSource(loadLive);
                if (result2Result2.isSuccess()) {
                    pages.set(index, Result2.ofIdle(pageInfo));
                    return;
                } else if (result2Result2.isCancelled()) {
                    PageInfo2 oldPage = pageInfo;
                    PageInfo2 newPage = result2Result2.getData();
                    if (oldPage.getPageNo() == newPage.getPageNo() && oldPage.getPageType() == newPage.getPageType()) {
                        oldPage.setBitmap(newPage.getBitmap());
                        result2Result2 = Result2.ofCancelled(oldPage);
                        pages.set(index, result2Result2);
                    }
                } else if (result2Result2.isFailure()) {
                    pages.set(index, result2Result2);
                }
                pageResults.setValue(result2Result2);
            }
        });
    }
}
