/*
 * Holds the state of one open EPUB book and turns asynchronous loads of pages, files, bookmarks,
 * notes, settings and saved records into LiveData results for the reading screen. Most load
 * methods get a LiveData from a loader or repository and attach it to a fixed MediatorLiveData.
 * The callback skips loading states, detaches the source once a final value arrives and
 * republishes that value, so each request gives one result. The sets loadingFileIds,
 * loadingPageKeys and pendingBookmarks let only one file, page or bookmark request run at a time,
 * until the matching remove or clear method runs. Both task loaders report to onLoadFinished,
 * which fires the completion listener once neither has any tasks left.
 */
package com.elnoren.reader.epub;

import android.app.Application;
import android.graphics.Rect;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.reader.CReader;
import com.elnoren.reader.R;
import com.elnoren.reader.ReaderRepository;
import com.elnoren.reader.db.Preference;
import com.elnoren.reader.db.ReadingRecord;
import com.elnoren.reader.epub.animation.PageMode;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.epub.widget.DocumentPager;
import com.elnoren.reader.pdz.ReaderEventDispatcher;
import com.elnoren.reader.statistics.ReadPointReporter;
import com.elnoren.reader.util.FontUtil;
import com.elnoren.reader.util.ListUtils;
import com.elnoren.router.reader.bean.CBook;
import com.google.gson.Gson;

import app.util4.CommonUtils2;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import reader.bookmark.BookmarkHelper;

public class EpubViewModel extends AndroidViewModel {

    public final static String TAG = "EPUB_READER";

    /**
     * Reused by saveBookmark to turn the trimmed bookmark into the JSON mark stored in a
     * ReadingRecord.
     */
    public final Gson gson = new Gson();

    /**
     * Ids of files whose loads are still open. loadFile does nothing while this set is non-empty,
     * and loadPages does nothing while hasLoadingFiles is true. Entries leave only through
     * removeLoadingFile or clearLoadingFiles, or when loadPages clears the set before refilling
     * it.
     */
    public final Set<Integer> loadingFileIds = new HashSet<>();
    /**
     * At most one PageKey at a time, because loadPage returns early when the set is non-empty. The
     * page's owner must call removePageKey after handling the result, or later page loads are
     * ignored.
     */
    public final Set<PageKey> loadingPageKeys = new HashSet<>();
    /**
     * Holds the bookmark whose page number is being resolved by loadBookmark. It blocks further
     * lookups until removeBookmark finds an entry at the same location.
     */
    public final Set<Bookmark> pendingBookmarks = new HashSet<>();
    /**
     * fileLoader and pageLoader both send task completions to onLoadFinished, so getLoadingCount
     * and the completion check add up both task counts.
     */
    public final EpubBookLoader fileLoader;
    public final PageLoader2 pageLoader;
    public final BookSyncTask bookRepository;

    /**
     * Each MediatorLiveData below is a fixed output that observers subscribe to once. The load
     * methods attach and detach short-lived sources to it.
     */
    public final MediatorLiveData<Resource2<BookData>> bookResult;
    public final MediatorLiveData<Resource2<BookData>> annotationResult;
    /**
     * Re-queries the page marks of the current file each time fileKey gets a new value. switchMap
     * drops the previous query, so results for a file that is no longer current are never
     * delivered.
     */
    public final LiveData<Resource2<BookData>> switchedPages;
    /**
     * Two-element key: the book id, then the current file id written as a decimal string.
     */
    public final MutableLiveData<String[]> fileKey;
    public final MediatorLiveData<Resource2<BookData>> noteResult;
    public final MediatorLiveData<Resource2<BookData>> chapterResult;
    public final MediatorLiveData<Preference> preferenceResult;
    public final MediatorLiveData<Resource2<Boolean>> booleanResult;
    public final MediatorLiveData<ReadingRecord> recordResult;
    public final MediatorLiveData<Resource2<Object[]>> loadResult;
    public final MediatorLiveData<Resource2<Object[]>> settingsResult;
    public final MediatorLiveData<Resource2<EpubFile>> fileResult;
    public final MediatorLiveData<Resource2<EpubPage>> pageResult;
    public final MediatorLiveData<Resource2<EpubPageManager>> pagesResult;
    public final MediatorLiveData<Resource2<Object[]>> catalogResult;
    public final MediatorLiveData<Resource2<Object[]>> bookmarkResult;

    /**
     * Weak references keep the ViewModel from holding the views. getPageNumbers returns zeros once
     * the referents are collected.
     */
    public WeakReference<BottomBar> bottomBar;
    public WeakReference<EpubPageController> dataLoaderRef;

    /**
     * Id of the file whose key was last published by updateFileKey. The start value -1 means the
     * first call publishes, unless the bookmark's fileId is itself -1.
     */
    public int currentFileId = -1;
    public final EpubReaderState readerState = new EpubReaderState();

    public EpubViewModel(@NonNull Application application) {
        super(application);

        bookResult = new MediatorLiveData<>();
        annotationResult = new MediatorLiveData<>();

        chapterResult = new MediatorLiveData<>();
        noteResult = new MediatorLiveData<>();
        loadResult = new MediatorLiveData<>();
        fileKey = new MutableLiveData<>();
        pageResult = new MediatorLiveData<>();
        pagesResult = new MediatorLiveData<>();
        fileResult = new MediatorLiveData<>();
        booleanResult = new MediatorLiveData<>();
        recordResult = new MediatorLiveData<>();
        preferenceResult = new MediatorLiveData<>();
        catalogResult = new MediatorLiveData<>();
        bookmarkResult = new MediatorLiveData<>();
        settingsResult = new MediatorLiveData<>();

        bookRepository = new BookSyncTask();

        // Built after fileKey exists, because switchMap subscribes to it. The one listener is
        // shared by both loaders so either loader finishing triggers the combined check.
        switchedPages = Transformations.switchMap(fileKey, this::createPagesSource);
        TaskGroup2.TaskGroupListener taskGroupListener = this::onLoadFinished;
        fileLoader = new EpubBookLoader();
        fileLoader.addListener(taskGroupListener);
        pageLoader = new PageLoader2();
        pageLoader.addListener(taskGroupListener);
    }

    public LiveData<Resource2<BookData>> getSwitchedPages() {
        return switchedPages;
    }

    /**
     * The key array is passed to the repository unchanged, with the book id at index 0 and the
     * file id at index 1.
     */
    private LiveData createPagesSource(String[] key) {
        return bookRepository.loadPageMarksRange(getApplication(), key);
    }

    /**
     * Ignores group and count and checks the combined number of open tasks. For example, if the
     * file loader drops to 0 while the page loader still has 1 task, nothing fires. With no
     * listener set, nothing happens.
     */
    private void onLoadFinished(TaskGroup2 group, int count) {
        if(listener != null) {
            if(fileLoader.getTaskCount() + pageLoader.getTaskCount() == 0) {
                listener.onComplete();
            }
        }
    }

    /**
     * Loading states are dropped so observers see only the final state. The source is detached
     * before publishing, so a later emission from the same repository LiveData cannot deliver a
     * second result. setValue delivers at once on the calling thread, while several other handlers
     * use postValue, which defers delivery to the main thread.
     */
    private void onBookResult(LiveData data, Resource2<BookData> result) {
        if(result.isLoading()) {
            return;
        }
        bookResult.removeSource(data);
        bookResult.setValue(result);
    }

    public MediatorLiveData<ReadingRecord> getRecordResult() {
        return recordResult;
    }

    /**
     * Keeps only the first emitted record, which may be null if none is stored. The source is then
     * detached, so later database changes are not observed.
     */
    public void loadReadingRecord(String uid, String bookId) {
        final LiveData<ReadingRecord> data = ReaderRepository.getInstance(getApplication()).getReadingRecordLiveData(uid, bookId);
        recordResult.addSource(data, new Observer<ReadingRecord>() {
            @Override
            public void onChanged(@Nullable ReadingRecord readingRecord) {
                recordResult.removeSource(data);
                recordResult.postValue(readingRecord);
            }
        });
    }

    public LiveData<Resource2<BookData>> getChapterResult() {
        return chapterResult;
    }
    public MediatorLiveData<Preference> getPreferenceResult() {
        return preferenceResult;
    }

    /**
     * Needs readerState to already hold a book, because the book id is read here without a null
     * check.
     */
    public void loadBook() {
        final LiveData<Resource2<BookData>> data = bookRepository.loadBookmarksByBook(getApplication(), readerState.getBook().getId());

        bookResult.addSource(data, bookResource -> onBookResult(data, bookResource));
    }

    public void loadChapters() {
        final LiveData<Resource2<BookData>> data = bookRepository.loadBookmarks(getApplication(), readerState.getBook().getId());
        chapterResult.addSource(data, result -> onChapterResult(data, result));
    }

    public LiveData<Resource2<BookData>> getNoteResult() {
        return noteResult;
    }

    public LiveData<Resource2<BookData>> getBookResult() {
        return bookResult;
    }

    private void onNoteResult(LiveData data, Resource2<BookData> result) {
        if(result.isLoading()) {
            return;
        }

        noteResult.removeSource(data);
        noteResult.setValue(result);
    }

    public void loadNotes() {

        final LiveData<Resource2<BookData>> data = bookRepository.loadPageMarks(getApplication(), readerState.getBook().getId());
        noteResult.addSource(data, result -> onNoteResult(data, result));
    }

    public LiveData<Resource2<BookData>> getAnnotationResult() {
        return annotationResult;
    }

    public void loadAnnotations() {
        final LiveData<Resource2<BookData>> data = bookRepository.loadPageMarksByBook(getApplication(), readerState.getBook().getId());

        annotationResult.addSource(data, certificatesItemResource -> onAnnotationResult(data, certificatesItemResource));
    }

    private void onAnnotationResult(LiveData data, Resource2<BookData> result) {
        if(result.isLoading()) {
            return;
        }
        annotationResult.removeSource(data);
        annotationResult.setValue(result);
    }

    private void onChapterResult(LiveData data, Resource2<BookData> result) {
        if(result.isLoading()) {
            return;
        }

        chapterResult.removeSource(data);
        chapterResult.setValue(result);
    }

    public MediatorLiveData<Resource2<Boolean>> getBooleanResult() {
        return booleanResult;
    }

    private void onBooleanResult(LiveData data, Resource2<Boolean> result) {
        // Unlike the other handlers, this one tolerates a null result and passes it through,
        // detaching the source.
        if(result != null && result.isLoading()) {
            return;
        }
        booleanResult.removeSource(data);
        booleanResult.postValue(result);
    }

    /**
     * Opening is delegated to fileLoader with the shared readerState. The outcome arrives on
     * booleanResult.
     */
    public void prepareBook() {
        final LiveData<Resource2<Boolean>> data = fileLoader.openBook(getApplication(), readerState);
        booleanResult.addSource(data, result -> onBooleanResult(data, result));
    }

    /**
     * Does nothing while new settings are pending or files are still loading. Otherwise it marks
     * every file index as loading and starts pagination on a fresh manager. For example, a 3-file
     * book sets loadingFileIds to {0, 1, 2}. If ensureEpub returns null, no ids are added and the
     * new manager keeps its default file count.
     */
    public void loadPages() {
        if(getReader().hasNewSettings()) {
            return;
        }

        if(!hasLoadingFiles()) {
            EpubPageManager manager = new EpubPageManager();
            loadingFileIds.clear();
            EpubPageManager _manager = getReader().ensureEpub();
            if (_manager != null) {
                for (int i = 0; i < _manager.getFileCount(); i++) {
                    loadingFileIds.add(i);
                }
                manager.setFileCount(_manager.getFileCount());
            }
            final LiveData<Resource2<EpubPageManager>> data = fileLoader.loadPages(manager);
            pagesResult.addSource(data, resource -> onPagesResult(data, resource));
        }
    }

    private void onPagesResult(LiveData data, Resource2<EpubPageManager> result) {
        if(result.isLoading()) {
            return;
        }
        pagesResult.removeSource(data);
        pagesResult.postValue(result);
    }

    public MediatorLiveData<Resource2<EpubFile>> getFileResult() {
        return fileResult;
    }

    public MediatorLiveData<Resource2<EpubPage>> getPageResult() {
        return pageResult;
    }

    public MediatorLiveData<Resource2<EpubPageManager>> getPagesResult() {
        return pagesResult;
    }

    public MediatorLiveData<Resource2<Object[]>> getCatalogResult() {
        return catalogResult;
    }

    public MediatorLiveData<Resource2<Object[]>> getBookmarkResult() {
        return bookmarkResult;
    }

    public MediatorLiveData<Resource2<Object[]>> getLoadResult() {
        return loadResult;
    }

    public MediatorLiveData<Resource2<Object[]>> getSettingsResult() {
        return settingsResult;
    }

    /**
     * Publishes a new key only when the last bookmark moved to another file. This avoids
     * re-running the page-mark query while reading inside the same file. refreshFileKey below
     * always publishes.
     */
    public void updateFileKey() {
        if(currentFileId != readerState.ensureLastBookmark().fileId) {
            currentFileId = readerState.ensureLastBookmark().fileId;
            String[] key = new String[] {readerState.getBook().getId(), String.valueOf(readerState.ensureLastBookmark().fileId)};
            fileKey.setValue(key);
        }
    }

    public void refreshFileKey() {
        String[] key = new String[] {readerState.getBook().getId(), String.valueOf(readerState.ensureLastBookmark().fileId)};
        fileKey.setValue(key);
    }

    /**
     * Builds a separate EpubPage holding only the file id and path, page info, page number and
     * type PAGE. The loader then works on its own object instead of the adapter's page.
     */
    public void loadPage(EpubPage epubPage) {
        if(getReader().hasNewSettings()) {
            return;
        }

        if(!loadingPageKeys.isEmpty()) {
            return;
        }
        // The key is recorded before the load starts and stays until removePageKey runs, even if
        // the load fails.
        loadingPageKeys.add(new PageKey(epubPage.getFile().getFileId(), epubPage.getPageNumber()));

        final EpubFile file = new EpubFile();
        file.setFileId(epubPage.getFile().getFileId());
        file.setPath(epubPage.getFile().getPath());

        final EpubPage page = new EpubPage();
        page.setPageInfo(epubPage.getPageInfo());
        page.setFile(file);
        page.setPageNumber(epubPage.getPageNumber());
        page.setPageType(EpubPage.PageType.PAGE);
        final LiveData<Resource2<EpubPage>> data = pageLoader.loadPage(getReader(), page);
        pageResult.addSource(data, result -> onPageResult(data, result));
    }

    private void onPageResult(LiveData data, Resource2<EpubPage> result) {
        if(result.isLoading()) {
            return;
        }
        pageResult.removeSource(data);
        pageResult.postValue(result);
    }

    /**
     * Same guard as loadPage, but for whole files. Only the file id is copied into the request
     * object.
     */
    public void loadFile(EpubFile file) {
        if(getReader().hasNewSettings()) {
            return;
        }

        if(!loadingFileIds.isEmpty()) {
            return;
        }
        loadingFileIds.add(file.getFileId());

        final EpubFile _file = new EpubFile();
        _file.setFileId(file.getFileId());
        final LiveData<Resource2<EpubFile>> data = fileLoader.loadFilePages(_file);
        fileResult.addSource(data, fileResource -> onFileResult(data, fileResource));
    }

    private void onFileResult(LiveData data, Resource2<EpubFile> fileResource) {
        if(fileResource.isLoading()) {
            return;
        }
        fileResult.removeSource(data);
        fileResult.postValue(fileResource);
    }

    /**
     * Matches by file id and page index, not by object identity. The break right after removal
     * ends the iteration, because continuing over a HashSet after removing from it would throw
     * ConcurrentModificationException.
     */
    public void removePageKey(PageKey key) {
        for (PageKey pendingBookmark : loadingPageKeys) {
            if(pendingBookmark.getFileId() == key.getFileId() && pendingBookmark.getPageIndex() == key.getPageIndex()) {
                loadingPageKeys.remove(pendingBookmark);
                break;
            }
        }
    }

    /**
     * The int is boxed, so this removes the matching Integer value from the set, not an element by
     * position.
     */
    public void removeLoadingFile(int fileId) {
        loadingFileIds.remove(fileId);
    }

    /**
     * Both the current and the new settings go to fileLoader. The outcome arrives on
     * settingsResult.
     */
    public void applySettings(ReaderSettings settings, ReaderSettings newSettings) {
        final LiveData<Resource2<Object[]>> data = fileLoader.updateSettings(getApplication(), getReader(), settings, newSettings);
        settingsResult.addSource(data, result -> onSettingsResult(data, result));
    }

    private void onSettingsResult(LiveData data, Resource2<Object[]> objectsResource) {
        if(objectsResource.isLoading()) {
            return;
        }
        settingsResult.removeSource(data);
        settingsResult.postValue(objectsResource);
    }

    /**
     * Accepts only one lookup at a time. It stores bookmark.copy() rather than the caller's
     * object. removeBookmark later releases it by location.
     */
    public void loadBookmark(Bookmark bookmark) {
        if(!pendingBookmarks.isEmpty()) {
            return;
        }
        pendingBookmarks.add(bookmark.copy());
        final LiveData<Resource2<Object[]>> data = fileLoader.loadPageNumber(bookmark);
        bookmarkResult.addSource(data, new Observer<Resource2<Object[]>>() {
            @Override
            public void onChanged(@Nullable Resource2<Object[]> objectResource) {
                if(objectResource.isLoading()) {
                    return;
                }
                bookmarkResult.removeSource(data);
                bookmarkResult.postValue(objectResource);
            }
        });
    }

    /**
     * Like loadReadingRecord, it keeps only the first emitted preference, which may be null, and
     * then detaches.
     */
    public void loadPreference(String userId) {
        final LiveData<Preference> data = ReaderRepository.getInstance(getApplication()).getPreferenceLiveData(userId);
        preferenceResult.addSource(data, new Observer<Preference>() {
            @Override
            public void onChanged(@Nullable Preference preference) {
                preferenceResult.removeSource(data);
                preferenceResult.postValue(preference);
            }
        });
    }

    /**
     * The catalog entry is resolved through fileLoader.loadBookmark. The final result arrives on
     * catalogResult.
     */
    public void loadCatalog(Catalog catalog) {
        final LiveData<Resource2<Object[]>> data = fileLoader.loadBookmark(catalog);
        catalogResult.addSource(data, new Observer<Resource2<Object[]>>() {
            @Override
            public void onChanged(@Nullable Resource2<Object[]> objectResource) {
                if(objectResource.isLoading()) {
                    return;
                }
                catalogResult.removeSource(data);
                catalogResult.postValue(objectResource);
            }
        });
    }

    /**
     * Builds ReaderSettings from defaults, replaced by the stored preference when there is one. If
     * a preference exists, all six values come from it, including null font ids.
     */
    public void initSettings(int width, int height, Preference preference) {

        EpubReaderState state = getReader();
        state.setPreferences(preference);

        int textLevel = FontUtil.getTextLevel();

        // 60 is used only if the system brightness cannot be read. The read value (0 to 255) is
        // scaled to a percentage. For example, 128 gives 100 × 128 / 255 ≈ 50.2, cast to 50.
        int brightness = 60;
        try {
            brightness = (int) (100.0f * (Settings.System.getInt(getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255.0f));
        } catch (Exception ex) {
            Log.e(TAG, Log.getStackTraceString(ex));
        }

        int displayMode = 0;
        int pageMode = 0;
        String fontIdZH = null;
        String fontIdEN = null;


        if(preference != null) {
            displayMode = preference.getStyle();
            textLevel = preference.getTextLevel();
            brightness = preference.getBrightness();
            fontIdZH = preference.getFontId_ZH();
            fontIdEN = preference.getFontId_EN();
            pageMode = preference.getPageStyle();
        }

        ReaderSettings settings = new ReaderSettings();
        settings.setFontIdZH(fontIdZH);
        settings.setFontIdEN(fontIdEN);
        settings.setDisplayMode(displayMode);
        settings.setPageMode(pageMode);
        // The display mode must be set before this line, because both colors are resolved from
        // settings.getDisplayMode().
        settings.setBackgroundColor(ReaderSettings.resolveBackgroundColor(getApplication().getApplicationContext(), settings.getDisplayMode()));
        settings.setForegroundColor(ReaderSettings.resolveForegroundColor(getApplication().getApplicationContext(), settings.getDisplayMode()));

        settings.setTextLevel(textLevel);

        settings.setBrightness(brightness);
        settings.setDensity(getApplication().getResources().getDisplayMetrics().density);
        settings.setPageWidth(width);
        settings.setPageHeight(height);

        // The right and bottom dimensions are subtracted from the page size to get the far edges
        // of the text rectangle. For example, width 1080 with a right padding of 48 px gives a
        // right edge of 1032.
        int paddingLeft = (int) getApplication().getResources().getDimension(R.dimen.lib_reader_page_padding_left);
        int paddingTop = (int) getApplication().getResources().getDimension(R.dimen.lib_reader_page_padding_top);
        int paddingRight = settings.getPageWidth() - (int) getApplication().getResources().getDimension(R.dimen.lib_reader_page_padding_right);
        int paddingBottom = settings.getPageHeight() - (int) getApplication().getResources().getDimension(R.dimen.lib_reader_page_padding_bottom);
        settings.setBounds(new Rect(paddingLeft, paddingTop, paddingRight, paddingBottom));

        // The settings are stored and any pending new settings cleared before listeners are told,
        // so listeners read the settings just built.
        state.setSettings(settings);
        state.setNewSettings(null);

        ReaderEventDispatcher.getInstance().notifySettingsChanged(getReader().ensureSettings());
    }

    /**
     * Chooses the start position and then sets up the document. A bookmark from BookmarkHelper
     * takes priority over the record's stored mark. If a record exists but its mark is empty, the
     * last bookmark is left unchanged even when the helper returned one. setupDocument runs in
     * every case.
     */
    public void applyReadingRecord(ReadingRecord record) {
        final EpubReaderState state = getReader();

        Bookmark recordBookmark = BookmarkHelper.getInstance().parseBookmark(this);

        Bookmark lastBookmark;

        if(record != null) {
            String markString = record.getMark();
            if(!ListUtils.isEmpty(markString)) {
                Bookmark _recordBookmark =
                        new Gson().fromJson(markString, Bookmark.class);
                lastBookmark = recordBookmark == null ? _recordBookmark : recordBookmark;
                state.setLastBookmark(lastBookmark);
            }
        } else {
            if(recordBookmark != null) {
                state.setLastBookmark(recordBookmark);
            }
        }

        final LiveData<Resource2<Object[]>> data = fileLoader.setupDocument(getApplication(), readerState);
        loadResult.addSource(data, resource -> onLoadResult(data, resource));
    }

    /**
     * Unlike the other handlers, this one forwards loading states and null. The source is detached
     * only on a final, non-null resource, so observers can show progress.
     */
    private void onLoadResult(LiveData data, Resource2<Object[]> resource) {
        if(resource != null && !resource.isLoading()) {
            loadResult.removeSource(data);
        }
        loadResult.postValue(resource);
    }

    /**
     * The stored page mode is an int compared against the enum ordinal. Reordering PageMode would
     * change which saved modes match.
     */
    public boolean isSimulationMode() {
        ReaderSettings settings = getReader().ensureSettings();
        return settings.getPageMode() == PageMode.SIMULATION.ordinal();
    }

    /**
     * True only in simulation mode when a page controller is also supplied.
     */
    public boolean isSimulationWithLoader(EpubPageController dataLoader) {
        return (getReader().ensureSettings().getPageMode() == PageMode.SIMULATION.ordinal()) && dataLoader != null;
    }

    public boolean isSlideMode() {
        return getReader().ensureSettings().getPageMode() == PageMode.SLIDE.ordinal();
    }

    /**
     * Reports reading progress only for an opened book with a non-blank ssid. EPUB and PDZX
     * formats map to "epub" and TXT to "txt". Any other format gives an empty type, which is never
     * reported. The host callback must also approve the type.
     */
    public void reportStatistics(int startFlag) {
        try {
            //统计使用
            if (getReader().isOpened() && !ListUtils.isBlank(getReader().getBook().getSsid())) {
                CBook book = getReader().getBook();
                String analysisType =
                        getReader().getBook().getFormat().isEpub()
                                ||
                                getReader().getBook().getFormat().isPdzx()
                                ?
                                "epub" :
                                (
                                        getReader().getBook().getFormat().isTxt()
                                                ?
                                                "txt" :
                                                ""
                                );
                boolean supportAnalysis = false;

                if(CommonUtils2.isNotBlank(analysisType) && CReader.get().getCallback() != null){
                    supportAnalysis = CReader.get().getCallback().isSupportAnalysis(analysisType);
                }

                //支持返回统计
                if(supportAnalysis){
                    // Current and total pages come from getPageNumbers, so both are 0 when the
                    // matching view reference is gone.
                    ReadPointReporter.reportReadPoint(book.getSsid(),
                            analysisType,
                            startFlag,
                            book.getSource(),
                            book.getReadFrom(),
                            getPageNumbers()[0], getPageNumbers()[1], -1, book.getAnalysisExt());
                }
            }
        } catch (Throwable t) {
            // Every Throwable is caught, so a failing report never interrupts reading.
            t.printStackTrace();
        }
    }

    public final boolean hasLoadingFiles() {
        return !loadingFileIds.isEmpty();
    }

    public EpubReaderState getReader() {
        return readerState;
    }

    /**
     * Starts a load for at most one page near the top of the screen. It tries the first visible
     * position, then the next one, then the one before. For example, if page 5 and page 6 both
     * already have live thumbnails, page 4 is checked. handlePage returns true when a load is
     * needed, even if the guard in loadFile or loadPage then skips it.
     */
    public void reportVisiblePage(DocumentPager pager, EpubPagerAdapter adapter) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) pager.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();

        int pagePosition;

        if(position != RecyclerView.NO_POSITION &&
                position < adapter.getItemCount()) {
            EpubPage page;

            page = adapter.getPage(position).getData();

            if(!handlePage(page)) {
                if((position + 1) < adapter.getItemCount()) {
                    page = adapter.getPage(position + 1).getData();

                    if(page != null) {
                        pagePosition = position + 1;

                         if(handlePage(page)) {
                             Log.i(TAG, "position = " + pagePosition);
                             return;
                         }
                    }
                }

                position--;
            } else {
                Log.i(TAG, "position = " + position);
                return;
            }

            if(position >= 0 && position < adapter.getItemCount()) {
                page = adapter.getPage(position).getData();
                if(page != null) {
                    Log.i(TAG, "position = " + position);
                    handlePage(page);
                }
            }
        }
    }

    public void setDataLoaderRef(WeakReference<EpubPageController> dataLoaderWeakReference) {
        dataLoaderRef = dataLoaderWeakReference;
    }

    /**
     * FILE-type entries are placeholders for unpaginated files and trigger a file load. Other
     * pages load only when their thumbnail is missing or recycled. It returns false when nothing
     * needed loading.
     */
    public final boolean handlePage(EpubPage page) {
        if(page.getPageType() == EpubPage.PageType.FILE) {
            loadFile(page.getFile());
            return true;
        } else if(page.getThumbnail() == null || (page.getThumbnail().isRecycled())){
            loadPage(page);
            return true;
        }
        return false;
    }

    /**
     * The right fifth of the page, over its full height. Dividing before multiplying truncates.
     * For example, width 1080 gives 1080 / 5 × 4 = 864, so the rectangle spans 864 to 1080.
     */
    public Rect getRightTapArea() {
        int bounds_right = getReader().ensureSettings().getPageWidth() / 5 * 4;
        int bounds_bottom = getReader().ensureSettings().getPageHeight();

        return new Rect(bounds_right, 0, getReader().ensureSettings().getPageWidth(), bounds_bottom);
    }

    /**
     * The left fifth of the page. For example, width 1080 gives a rectangle from 0 to 216.
     */
    public Rect getLeftTapArea() {
        int bounds_right = getReader().ensureSettings().getPageWidth() / 5;
        int bounds_bottom = getReader().ensureSettings().getPageHeight();

        return new Rect(0, 0, bounds_right, bounds_bottom);
    }

    /**
     * The same sum that onLoadFinished compares with zero.
     */
    public int getLoadingCount() {
        return fileLoader.getTaskCount() + pageLoader.getTaskCount();
    }

    /**
     * Called from onLoadFinished when no tasks remain. It may be null, in which case completions
     * are ignored.
     */
    public OnCompleteListener listener;
    public void setListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    public interface OnCompleteListener {
        void onComplete();
    }

    /**
     * The in-memory last bookmark is always replaced. The previous one is read first, so a
     * ReadingRecord is written only when forced or when the position actually changed. Only
     * fileId, contentId and offset are put into the stored JSON, together with the page number and
     * page total computed by readerState.
     */
    public void saveBookmark(Bookmark bookmark, boolean force) {
        final Bookmark position = readerState.ensureLastBookmark();
        readerState.setLastBookmark(bookmark);

        if(force || !position.location(bookmark)) {
            String uid = CReader.get().getCallback().getUserId();
            CBook book = readerState.getBook();

            Bookmark _bookmark = new Bookmark();
            _bookmark.fileId = bookmark.fileId;
            _bookmark.contentId = bookmark.contentId;
            _bookmark.offset = bookmark.offset;

            int page = readerState.getBookmarkPageNumber(bookmark);
            int totalPages = readerState.countPages();

            ReadingRecord record = new ReadingRecord(uid,
                    book.getId(),
                    page,
                    totalPages ,
                    gson.toJson(_bookmark)
            );
            ReaderRepository.getInstance(getApplication()).saveReadingRecord(record);
        }
    }

    /**
     * Goes through saveBookmark without forcing, so an unchanged position is not written again.
     */
    public void addBookmark(Bookmark bookmark) {
        saveBookmark(bookmark, false);
    }


    /**
     * Matches by location rather than equality, because the set holds a copy of the original
     * bookmark. It breaks right after removing to avoid continuing iteration over the changed set.
     */
    public void removeBookmark(Bookmark bookmark) {
        for (Bookmark pendingBookmark : pendingBookmarks) {
            if(pendingBookmark.location(bookmark)) {
                pendingBookmarks.remove(pendingBookmark);
                break;
            }
        }
    }


    /**
     * Reuses the loaded Preference object so fields not written here keep their stored values. A
     * new object is created only when none was loaded.
     */
    public void savePreference() {
        ReaderSettings settings = readerState.ensureSettings();
        Preference preferences = readerState.getPreferences();

        if(preferences == null) {
            preferences = new Preference();
        }
        preferences.setUserId(CReader.get().getCallback().getUserId());
        preferences.setStyle(settings.getDisplayMode());
        preferences.setTextLevel(settings.getTextLevel());
        preferences.setBrightness(settings.getBrightness());
        preferences.setFontId_ZH(settings.getFontIdZH());
        preferences.setFontId_EN(settings.getFontIdEN());
        preferences.setPageStyle(settings.getPageMode());

        ReaderRepository.getInstance(getApplication()).savePreferenceOrUpdate(preferences);
    }

    /**
     * Slide mode reads its numbers from the bottom bar and other modes from the page controller.
     * Index 0 is the current page and index 1 the total. Both stay 0 when the matching reference
     * is unset or cleared.
     */
    public int[] getPageNumbers() {
        int[] pageNumbers = new int[2];

        ReaderSettings settings = getReader().ensureSettings();

        if(settings.getPageMode() == PageMode.SLIDE.ordinal()) {
            if(ListUtils.nonNull(bottomBar) && ListUtils.nonNull(bottomBar.get())) {
                pageNumbers[0] = bottomBar.get().getPageNo();
                pageNumbers[1] = bottomBar.get().getPageCount();
            }
        } else {
            if(ListUtils.nonNull(dataLoaderRef) && ListUtils.nonNull(dataLoaderRef.get())) {
                pageNumbers[0] = dataLoaderRef.get().getDisplayPageNumber();
                pageNumbers[1] = dataLoaderRef.get().getPageCount();
            }
        }

        return pageNumbers;
    }

    public void setBottomBar(WeakReference<BottomBar> bottomBarWeakReference) {
        bottomBar = bottomBarWeakReference;
    }

    public void clearLoadingFiles() {
        loadingFileIds.clear();
    }

    /**
     * Cancels only the file loader's tasks. The page loader and the loading sets stay as they are.
     */
    public void clearLoaders() {
        fileLoader.cancelAll();
    }
}
