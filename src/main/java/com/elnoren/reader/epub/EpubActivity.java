/*
 * Runs the reader screen as a chain of view-model results observed as LiveData of Resource2. The
 * chain goes from open, to preference, to settings and reading record, to the document laid out at
 * the saved bookmark, then to the whole book counted, and last to pages drawn one by one. Every
 * handler skips null and loading results and acts only on the final one. The shared state is
 * viewModel.readerState, the adapter's list of page resources, whose positions are the 0-based
 * page indexes that the bottom bar and seekToPage use, and the waitingPages queue. A settings
 * change goes from changeSettings to applySettings, then to onSettingsApplied, which clears every
 * page's picture and counts the book again.
 */
package com.elnoren.reader.epub;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.reader.CReader;
import com.elnoren.reader.R;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.mark.PageMarkHandler;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.epub.widget.DocumentPager;
import com.elnoren.reader.epub.widget.PagerLayoutManager;
import com.elnoren.reader.epub.widget.PullDownBookMarksView;
import com.elnoren.reader.epub.widget.TopBar;
import com.elnoren.reader.pdz.ReaderEventDispatcher;
import com.elnoren.reader.util.UuidUtil;
import com.elnoren.router.reader.bean.BookFormat;
import com.elnoren.router.reader.bean.CBook;

import app.font.dao.NoteRepository;
import reader.bookmark.BookmarkHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * The EPUB/TXT/PDZX reader screen. CReader.getOpenBookIntent starts it with the book in the
 * ARGS_CBOOK extra; ReaderService.startEpub starts it with ACTION_VIEW and a file Uri. The book is
 * opened through EpubViewModel; while it opens a progress shows, and an open failure is shown with
 * its message. Once open, the user's reader preferences size the pages to the pager, the reading record
 * places the book at its last bookmark, and the pages are drawn one at a time as the pager shows them.
 * A tap on the page's left or right fifth turns the page; one in the middle shows or hides the reader's
 * bars, whose bottom bar turns pages and changes the reading style and text size (kept as the user's
 * reader preferences); its contents button opens the drawer (NaviView), whose contents list turns to a chapter.
 * A page pulled down (PullDownBookMarksView) is bookmarked, or loses its bookmark; the drawer's bookmarks list
 * the user's bookmarks of the book and turn to one.
 */
public class EpubActivity extends AppCompatActivity implements PageListener, BottomBar.BottomBarCallback,
        NaviView.NavigationCallback, CatalogView.CatalogViewCallback, PullDownBookMarksView.OnScrollChangedListener,
        BookmarkView.BookmarkViewCallback, DashView.DashViewCallback {

    /**
     * The request code that onActivityResult matches to handle the font picker's answer.
     */
    private static final int REQUEST_FONT = 1;

    public EpubViewModel viewModel;
    public View loadingView;
    public TextView messageView;
    public DocumentPager pager;
    public final EpubPagerAdapter adapter = new EpubPagerAdapter();
    public TopBar topBar;
    public BottomBar bottomBar;
    public ReaderBarsController barsController;
    public DrawerLayout drawerLayout;
    public NaviView naviView;
    public PullDownBookMarksView pullDownView;
    /** Underlines: a double-tapped word is selected, its menu underlines it; the page's touches go to it first. */
    public PageMarkHandler markHandler;
    /** Pages asked for while another one is drawn; the view model draws one page at a time. */
    private final ArrayDeque<EpubPage> waitingPages = new ArrayDeque<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_reader_activity_epub);
        loadingView = findViewById(R.id.pb_loading);
        messageView = findViewById(R.id.tv_message);
        pager = findViewById(R.id.rv_pages);
        // A horizontal layout with PagerSnapHelper, so a fling always settles on one whole page.
        pager.setLayoutManager(new PagerLayoutManager(this, RecyclerView.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(pager);
        viewModel = new ViewModelProvider(this).get(EpubViewModel.class);
        adapter.setDocumentBinding(viewModel.readerState);
        adapter.setPageListener(this);
        // The adapter gets an empty list before it is attached, so a layout that runs before the
        // book opens finds no pages instead of no list.
        adapter.setPages(new ArrayList<>());
        pager.setAdapter(adapter);
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // The bars and the pull-down are updated only once the scroll comes to rest, not
                // for each frame in between.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateBottomBar();
                }
            }
        });
        topBar = findViewById(R.id.top_bar);
        topBar.setViewModel(viewModel);
        topBar.setContentView(findViewById(android.R.id.content));
        bottomBar = findViewById(R.id.bottom_bar);
        bottomBar.setBottomBarCallback(this);
        viewModel.setBottomBar(new WeakReference<>(bottomBar));
        barsController = new ReaderBarsController(this, topBar, bottomBar);
        barsController.setNightModeChecker(() -> viewModel.readerState.ensureSettings().getDisplayMode() == 3);
        // The listener goes to a process-wide dispatcher, and onDestroy clears it again.
        ReaderEventDispatcher.getInstance().addListener(bottomBar.getOnSettingsChangedListener());
        drawerLayout = findViewById(R.id.drawer_layout);
        naviView = findViewById(R.id.navigation_view);
        naviView.setNavigationViewCallback(this);
        naviView.getCatalogView().setCatalogViewCallback(this);
        ReaderEventDispatcher.getInstance().addListener(naviView.getOnSettingsChangedListener());
        naviView.getBookmarkView().setBookmarkViewCallback(this);
        pullDownView = findViewById(R.id.dropdown_bookmark_view);
        pullDownView.setOnScrollChangedListener(this);
        naviView.getDashView().setOnDashViewCallBack(this);
        markHandler = new PageMarkHandler(viewModel);
        markHandler.setMagnifier(findViewById(R.id.mirror));
        markHandler.setPageListener(this);

        // The book is checked after the views are wired. A missing path or format finishes the
        // screen before readerState gets the book, so nothing opens.
        CBook book = getBook(getIntent());
        if (book == null || TextUtils.isEmpty(book.getPath())) {
            CxToast.makeText(this, R.string.lib_reader_file_not_exists).show();
            finish();
            return;
        }
        if (book.getFormat() == null) {
            CxToast.makeText(this, R.string.lib_reader_not_support_book_format).show();
            finish();
            return;
        }
        viewModel.readerState.setBook(book);
        // The observer is registered before prepareBook, so the open result reaches onBookOpened.
        viewModel.getBooleanResult().observe(this, this::onBookOpened);
        viewModel.prepareBook();
    }

    /** The book from the ARGS_CBOOK extra, or one made from the file of an ACTION_VIEW Uri. */
    private CBook getBook(Intent intent) {
        // A Uri in the intent takes precedence over the ARGS_CBOOK extra. A Uri without a path
        // answers null, which makes onCreate show a toast and finish.
        Uri uri = intent.getData();
        if (uri == null) {
            return intent.getParcelableExtra(CReader.ARGS_CBOOK);
        }
        if (uri.getPath() == null) {
            return null;
        }
        File file = new File(uri.getPath());
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        CBook book = new CBook();
        book.setPath(file.getAbsolutePath());
        // For "Tale.epub" the title is "Tale" and the format comes from ".epub". With no dot, the
        // whole name is the title and the suffix is "". With ".hidden", dot is 0, so the title
        // keeps the whole name.
        book.setTitle(dot > 0 ? name.substring(0, dot) : name);
        // If no format is found, onCreate rejects the book.
        book.setFormat(BookFormat.get(dot >= 0 ? name.substring(dot) : ""));
        return book;
    }

    private void onBookOpened(Resource2<Boolean> result) {
        if (result == null || result.isLoading()) {
            return;
        }
        // Only a final result hides the progress, whether the open succeeded or failed.
        loadingView.setVisibility(View.GONE);
        if (result.isSuccess() && Boolean.TRUE.equals(result.getData())) {
            viewModel.readerState.setOpened(true);
            // The same user id serves both the preference and the reading-record loads.
            String uid = CReader.get().getCallback().getUserId();
            // Each preference delivery sizes the settings to the pager and loads the record again.
            // The record then reaches applyReadingRecord through getRecordResult.
            viewModel.getPreferenceResult().observe(this, preference -> {
                viewModel.initSettings(pager.getWidth(), pager.getHeight(), preference);
                viewModel.loadReadingRecord(uid, viewModel.readerState.getBook().getId());
            });
            // Every result observer is registered before loadAnnotations and the posted
            // loadPreference can answer.
            viewModel.getRecordResult().observe(this, viewModel::applyReadingRecord);
            viewModel.getLoadResult().observe(this, this::onDocumentLoaded);
            viewModel.getPagesResult().observe(this, this::onPagesCounted);
            viewModel.getPageResult().observe(this, this::onPageDrawn);
            viewModel.getSettingsResult().observe(this, this::onSettingsApplied);
            viewModel.getBookmarkResult().observe(this, this::onBookmarkCounted);
            viewModel.getAnnotationResult().observe(this, this::onAnnotationsLoaded);
            viewModel.loadAnnotations();
            // Posting on the pager runs the load after the pager's queued layout, so
            // pager.getWidth and getHeight at 935 are measured sizes.
            pager.post(() -> viewModel.loadPreference(uid));
        } else {
            viewModel.readerState.setErrorOpened(true);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(result.getMessage());
        }
    }

    /** The document is laid out: its pages so far are listed at the last bookmark, then the whole book is counted. */
    private void onDocumentLoaded(Resource2<Object[]> result) {
        if (result == null || result.isLoading()) {
            return;
        }
        if (!result.isSuccess()) {
            showMessage(result.getMessage());
            return;
        }
        // data[0] is the laid-out document and data[1] is the bookmark it opened at. The pages
        // known so far are listed at that bookmark, and loadPages then counts the whole book for
        // onPagesCounted.
        EpubPageManager epub = (EpubPageManager) result.getData()[0];
        Bookmark bookmark = (Bookmark) result.getData()[1];
        viewModel.readerState.epub = epub;
        showPages(epub, bookmark.fileId, bookmark.pageNumber);
        viewModel.loadPages();
    }

    private void onPagesCounted(Resource2<EpubPageManager> result) {
        if (result == null || result.isLoading()) {
            return;
        }
        // The loading file ids are cleared on failure too, so files can be asked for again.
        viewModel.loadingFileIds.clear();
        if (!result.isSuccess()) {
            showMessage(result.getMessage());
            return;
        }
        // The page shown is read before the files are replaced, so the rebuilt list opens at the
        // same file and page. With no page shown, it falls back to file 0, page 1.
        EpubPage current = currentPage();
        viewModel.readerState.ensureEpub().setCatalogs(result.getData().getCatalogs());
        viewModel.readerState.ensureEpub().replaceFiles(result.getData().getFiles());
        viewModel.readerState.setPageCountCalculated(true);
        showPages(viewModel.readerState.ensureEpub(), current == null ? 0 : current.getFile().getFileId(),
                current == null ? 1 : current.getPageNumber());
        refreshBookmarks();
    }

    /**
     * Flattens every file's pages, in order, into one list. The position is the first entry that
     * matches both the file id and the page number, and 0 when none does. For example, if a first
     * file has 3 pages, page 2 of the second file (when its pages are numbered from 1) lands at
     * position 4.
     */
    private void showPages(EpubPageManager epub, int fileId, int pageNumber) {
        List<Resource2<EpubPage>> pages = new ArrayList<>();
        int position = 0;
        for (EpubFile file : epub.getFiles()) {
            for (EpubPage page : file.getPages()) {
                if (file.getFileId() == fileId && page.getPageNumber() == pageNumber) {
                    position = pages.size();
                }
                pages.add(Resource2.success(page));
            }
        }
        // Pages still waiting belong to the old list, so they are dropped with it.
        waitingPages.clear();
        adapter.setPages(pages);
        adapter.notifyDataSetChanged();
        pager.scrollToPosition(position);
        // The bottom bar gets the same 0-based position and list size as the pager.
        bottomBar.updatePages(position, pages.size());
        bottomBar.updatePagingText();
        topBar.setTheme(viewModel.readerState.ensureSettings().getDisplayMode());
    }

    private void updateBottomBar() {
        // While nothing is laid out, the position is -1 and the bar is left as it is. The
        // pull-down is still updated, and currentPage() then answers null.
        int position = ((PagerLayoutManager) pager.getLayoutManager()).findFirstVisibleItemPosition();
        if (position >= 0) {
            bottomBar.updatePages(position, adapter.getItemCount());
            bottomBar.updatePagingText();
        }
        updatePullDown(currentPage());
    }

    /** A pull on the page shown adds a bookmark, or removes the one it has. */
    private void updatePullDown(EpubPage page) {
        pullDownView.setBookMarks(BookmarkHelper.getInstance().findMatchingMark(page, adapter.getBookMarkList()));
    }

    /** New settings are laid out by the engine: they are kept, saved as the user's preferences, and the book is counted again. */
    private void onSettingsApplied(Resource2<Object[]> result) {
        if (result == null || result.isLoading()) {
            return;
        }
        // On failure only the pending settings are dropped, so changeSettings accepts a new
        // change. The current settings stay in force.
        if (!result.isSuccess()) {
            viewModel.readerState.setNewSettings(null);
            return;
        }
        // data[1] holds the settings the engine laid out, which now become the current settings.
        ReaderSettings settings = (ReaderSettings) result.getData()[1];
        viewModel.readerState.setSettings(settings);
        viewModel.readerState.setNewSettings(null);
        viewModel.savePreference();
        // This reaches the bottom bar and the drawer, whose listeners were added in onCreate.
        ReaderEventDispatcher.getInstance().notifySettingsChanged(settings);
        // the pages drawn in the old settings are drawn again (the count keeps a page's picture)
        for (EpubFile file : viewModel.readerState.ensureEpub().getFiles()) {
            for (EpubPage page : file.getPages()) {
                page.setThumbnail(null);
                page.setPageInfo(null);
            }
        }
        // Loading files are cleared before the recount, so each file is counted again in the new
        // settings.
        viewModel.clearLoadingFiles();
        viewModel.loadPages();
    }

    private void changeSettings(ReaderSettings settings) {
        ReaderSettings current = viewModel.readerState.ensureSettings();
        // Only one change runs at a time. A change made while another is pending is dropped, not
        // queued, and one equal to the current settings is ignored. For example, if the text size
        // is tapped twice quickly, the second call returns here.
        if (viewModel.readerState.hasNewSettings() || current.equals(settings)) {
            return;
        }
        viewModel.readerState.setNewSettings(settings);
        viewModel.applySettings(current, settings);
    }

    private EpubPage currentPage() {
        int position = ((PagerLayoutManager) pager.getLayoutManager()).findFirstVisibleItemPosition();
        // Answers null while nothing is visible or the position lies past the list.
        return position < 0 || position >= adapter.getItemCount() ? null : adapter.getPage(position).getData();
    }

    /** A drawn page goes on its place in the list, and the next page waiting is drawn. */
    private void onPageDrawn(Resource2<EpubPage> result) {
        if (result == null || result.isLoading()) {
            return;
        }
        // The drawn page's key is removed before the next waiting page is started below.
        EpubPage drawn = result.getData();
        viewModel.removePageKey(new PageKey(drawn.getFile().getFileId(), drawn.getPageNumber()));
        List<Resource2<EpubPage>> pages = adapter.getPages();
        // The entry is found by file id and page number, not by object. Its picture and page info
        // are copied in, and it is wrapped again as success or as an error with the message. Only
        // the first match changes. If the list was rebuilt in the meantime and nothing matches,
        // the queue still moves on.
        for (int i = 0; i < pages.size(); i++) {
            EpubPage page = pages.get(i).getData();
            if (page.getFile().getFileId() == drawn.getFile().getFileId() && page.getPageNumber() == drawn.getPageNumber()) {
                page.setThumbnail(drawn.getThumbnail());
                page.setPageInfo(drawn.getPageInfo());
                adapter.replacePage(i, result.isSuccess() ? Resource2.success(page) : Resource2.error(result.getMessage(), page));
                adapter.notifyItemChanged(i);
                // Compares objects: only the page now shown refreshes the pull-down.
                if (page == currentPage()) {
                    updatePullDown(page);
                }
                break;
            }
        }
        // One waiting page starts for each result, in the order they were asked for.
        if (!waitingPages.isEmpty()) {
            loadPage(waitingPages.poll());
        }
    }

    private void showMessage(String message) {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
    }

    @Override
    public void loadPage(EpubPage page) {
        // A FILE page loads its whole file. Other pages are drawn one at a time: while any page
        // key is loading, a page is queued, and a page asked for twice is queued twice.
        if (page.getPageType() == EpubPage.PageType.FILE) {
            viewModel.loadFile(page.getFile());
        } else if (!viewModel.loadingPageKeys.isEmpty()) {
            waitingPages.add(page);
        } else {
            viewModel.loadPage(page);
        }
    }

    @Override
    public String getChapterTitle(EpubPage page) {
        Catalog catalog = viewModel.readerState.getCatalog(page);
        return catalog == null ? null : catalog.title;
    }

    @Override
    public boolean isPaginationFinished() {
        return viewModel.readerState.isPageCountCalculated();
    }

    @Override
    public float getPaginationProgress() {
        // Only 0 or 100 is reported, with no values in between.
        return isPaginationFinished() ? 100f : 0f;
    }

    @Override
    public void onPageShown(EpubPage page) {
    }

    @Override
    public void onPageUpdated(EpubPage page) {
    }

    @Override
    public void releasePage(EpubPage page) {
    }

    @Override
    public void onBookmarkClick(Bookmark bookmark) {
    }

    @Override
    public void onTouchDown(View view, MotionEvent event) {
        markHandler.onTouchDown(view, event);
    }

    @Override
    public boolean onTouchMove(View view, MotionEvent event) {
        return markHandler.onTouchMove(view, event);
    }

    @Override
    public void onTouchUp(View view, MotionEvent event) {
        markHandler.onTouchUp(view, event);
    }

    @Override
    public boolean onLongPress(View view, MotionEvent event) {
        return markHandler.onLongPress(view, event);
    }

    @Override
    public boolean onDoubleTap(View view, MotionEvent event) {
        return markHandler.onDoubleTap(view, event);
    }

    @Override
    public boolean onSingleTap(View view, MotionEvent event) {
        // The order decides a tap. The mark handler comes first. Visible bars are hidden without
        // turning the page. Then the left and right tap areas turn the page, and any other tap
        // shows the bars. Every tap is consumed.
        if (markHandler.onSingleTap(view, event)) {
            return true;
        } else if (barsController.areBarsVisible()) {
            barsController.hideBars();
        } else if (viewModel.getLeftTapArea().contains((int) event.getX(), (int) event.getY())) {
            goToPreviousPage();
        } else if (viewModel.getRightTapArea().contains((int) event.getX(), (int) event.getY())) {
            goToNextPage();
        } else {
            updateBottomBar();
            barsController.showBars();
        }
        return true;
    }

    /** Leaving the reader keeps the page shown as the user's reading record, where the book opens next time. */
    @Override
    protected void onPause() {
        super.onPause();
        EpubPage page = currentPage();
        // Only a drawn page has page info. When the page shown is not drawn yet, the earlier
        // record stays.
        if (page != null && page.getPageInfo() != null) {
            viewModel.saveBookmark(page.getPageInfo().bookmark, false);
        }
    }

    @Override
    protected void onDestroy() {
        // This clears every listener of the shared dispatcher, including the two added in
        // onCreate.
        ReaderEventDispatcher.getInstance().clear();
        super.onDestroy();
    }

    /** The bottom bar's contents button: the bars go and the drawer lists the book's chapters, the current one marked. */
    @Override
    public void showCatalog() {
        barsController.hideBars();
        naviView.setBackgroundColor(viewModel.readerState.ensureSettings().getBackgroundColor());
        naviView.getCatalogView().loadCatalogList();
        naviView.getCatalogView().selectCurrentChapter();
        naviView.updateTabColors();
        drawerLayout.openDrawer(GravityCompat.START, false);
    }

    @Override
    public void onCatalogSelected(Catalog catalog) {
        drawerLayout.closeDrawer(GravityCompat.START, false);
        // The catalog page number counts from 1, while seekToPage takes a list position: page 12
        // goes to position 11. A value of 0 or less means the chapter is not placed, and the tap
        // only closes the drawer.
        int pageNumber = viewModel.readerState.getBookmarkPageNumber(catalog.bookmark);
        if (pageNumber > 0) {
            seekToPage(pageNumber - 1);
        }
    }

    @Override
    public EpubReaderState getReaderHost() {
        return viewModel.readerState;
    }

    @Override
    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    @Override
    public EpubReaderState getReader() {
        return viewModel.readerState;
    }

    @Override
    public void goToPreviousPage() {
        EpubPage page = currentPage();
        int position = ((PagerLayoutManager) pager.getLayoutManager()).findFirstVisibleItemPosition();
        // At position 0, or with nothing shown, the tap does nothing.
        if (page != null && position > 0) {
            seekToPage(position - 1);
        }
    }

    @Override
    public void goToNextPage() {
        int position = ((PagerLayoutManager) pager.getLayoutManager()).findFirstVisibleItemPosition();
        // Stops at the last entry, adapter.getItemCount() - 1.
        if (position >= 0 && position < adapter.getItemCount() - 1) {
            seekToPage(position + 1);
        }
    }

    @Override
    public void selectFont(String selectObjectId) {
        // The picker gets the current font's object id and answers to onActivityResult with
        // REQUEST_FONT.
        startActivityForResult(new Intent(this, FontSettingActivity.class)
                .putExtra(FontSettingActivity.EXTRA_FONT_OBJECT_ID, selectObjectId), REQUEST_FONT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FONT && resultCode == RESULT_OK && data != null) {
            // A copy is changed, so the current settings stay as they are until onSettingsApplied
            // accepts the new ones. Only the Chinese font id changes.
            ReaderSettings settings = viewModel.readerState.ensureSettings().copy();
            settings.setFontIdZH(data.getStringExtra("fontId"));
            changeSettings(settings);
        }
    }

    @Override
    public void seekToPage(int page) {
        // The position is not checked before scrolling. An out-of-range position only gives the
        // pull-down a null page.
        pager.scrollToPosition(page);
        bottomBar.updatePages(page, adapter.getItemCount());
        bottomBar.updatePagingText();
        updatePullDown(page < 0 || page >= adapter.getItemCount() ? null : adapter.getPage(page).getData());
    }

    @Override
    public void setFontSize(int size) {
        ReaderSettings settings = viewModel.readerState.ensureSettings().copy();
        settings.setTextLevel(size);
        changeSettings(settings);
    }

    @Override
    public void setReadingStyle(int displayMode) {
        ReaderSettings settings = viewModel.readerState.ensureSettings().copy();
        settings.setDisplayMode(displayMode);
        // Both colours are resolved from the new mode, so the mode and its colours change together
        // in one settings change.
        settings.setBackgroundColor(ReaderSettings.resolveBackgroundColor(this, displayMode));
        settings.setForegroundColor(ReaderSettings.resolveForegroundColor(this, displayMode));
        changeSettings(settings);
    }

    @Override
    public void setBrightness(int brightness) {
        // Brightness bypasses changeSettings, so no relayout follows. It is saved only when
        // saveBrightness is called. For example, 75 sets the window brightness to 0.75.
        viewModel.readerState.ensureSettings().setBrightness(brightness);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.screenBrightness = brightness / 100f;
        getWindow().setAttributes(attributes);
    }

    @Override
    public void saveBrightness() {
        viewModel.savePreference();
    }

    @Override
    public void setPageMode(int pageMode) {
        // The page mode also bypasses the engine and is saved at once.
        viewModel.readerState.ensureSettings().setPageMode(pageMode);
        viewModel.savePreference();
    }

    @Override
    public EpubReaderState getReaderSettings() {
        return viewModel.readerState;
    }

    @Override
    public EpubPage getPageAt(int progress) {
        return progress < 0 || progress >= adapter.getItemCount() ? null : adapter.getPage(progress).getData();
    }

    /** The user's bookmarks of the book (those not deleted), shown on their pages and listed in the drawer. */
    private void refreshBookmarks() {
        List<BookMarks> marks = NoteRepository.getInstance(this).getDeletedBookMarks(viewModel.readerState.getBook().getId());
        // The fresh list replaces the adapter's and the drawer's lists, and the page shown is
        // matched against it again.
        adapter.setBookMarkList(marks);
        adapter.notifyDataSetChanged();
        naviView.getBookmarkView().setMarkList(marks);
        updatePullDown(currentPage());
    }

    /** A page pulled down past the header: its first words are kept as a bookmark of the user. */
    @Override
    public void onAddBookMark() {
        EpubPage page = currentPage();
        // Only a drawn page has a bookmark position to keep, so an undrawn page adds nothing.
        if (page == null || page.getPageInfo() == null) {
            return;
        }
        Bookmark at = page.getPageInfo().bookmark;
        BookMarks mark = new BookMarks();
        mark.setUuid(UuidUtil.generateUuid());
        mark.setBookId(viewModel.readerState.getBook().getId());
        mark.setUserId(CReader.get().getUserPuid());
        mark.setFileId(at.fileId);
        mark.setContentId(at.contentId);
        mark.setOffset(at.offset);
        mark.setContent(BookmarkHelper.getInstance().extractPageText(page));
        mark.setCreateTime(System.currentTimeMillis());
        NoteRepository.getInstance(this).insertBookMark(mark);
        // readerState gets at.copy(), not the page's own bookmark object.
        viewModel.readerState.addBookmark(at.copy());
        refreshBookmarks();
    }

    @Override
    public void onDelete() {
        // This acts on the mark that updatePullDown last gave the pull-down view; with none,
        // nothing happens.
        if (pullDownView.bookMarks != null) {
            deleteBookmarkFromMarks(pullDownView.bookMarks);
            refreshBookmarks();
        }
    }

    @Override
    public void onHeaderStateChanged(boolean isPull, String text, boolean isDelet, boolean isPullToThreshold, boolean isRelease) {
        // The release tip changes only once the pull reaches the threshold, and isDelet selects
        // its wording.
        if (isPullToThreshold) {
            pullDownView.headerView.setTipsTextForRelease(isDelet);
        }
    }

    @Override
    public void onPullThresholdReached(boolean isDelet) {
    }

    @Override
    public void gotoBookmark(Bookmark bookmark) {
        drawerLayout.closeDrawer(GravityCompat.START, false);
        int pageNumber = countBookmark(bookmark);
        if (pageNumber > 0) {
            seekToPage(pageNumber - 1);
        }
    }

    /** The bookmark's page in the whole book, 0 while the engine has not placed it. */
    @Override
    public int countBookmark(Bookmark bookmark) {
        return viewModel.readerState.getBookmarkPageNumber(viewModel.readerState.findBookmark(bookmark));
    }

    /** A bookmark kept earlier is placed by the engine; the list shows its page once it is. */
    @Override
    public void addBookmark(Bookmark bookmark) {
        viewModel.loadBookmark(bookmark);
    }

    private void onBookmarkCounted(Resource2<Object[]> result) {
        if (result == null || result.isLoading()) {
            return;
        }
        // data[0] is read before success is checked, so the bookmark leaves the view model's
        // pending ones either way. Only on success does data[1] give its page number for the
        // lists.
        Bookmark bookmark = (Bookmark) result.getData()[0];
        viewModel.removeBookmark(bookmark);
        if (result.isSuccess()) {
            bookmark.pageNumber = (Integer) result.getData()[1];
            viewModel.readerState.addBookmark(bookmark);
            naviView.getBookmarkView().getCalcPageNumberCallback().onBookmarkAdded(bookmark);
        }
    }

    /** The book's underlines (the mark handler's store, synced): drawn on their pages and listed in the drawer. */
    private void onAnnotationsLoaded(Resource2<BookData> result) {
        // A failed or empty load keeps the lists that are already shown.
        if (result == null || !result.isSuccess() || result.getData() == null) {
            return;
        }
        adapter.setMarkList(result.getData().getPageMarks());
        adapter.notifyDataSetChanged();
        naviView.getDashView().setPageMarkList(result.getData().getPageMarks());
    }

    @Override
    public EpubReaderState getReaderContext() {
        return viewModel.readerState;
    }

    @Override
    public void onNoteClicked(PageMark pageMark) {
        CReader.get().openNote(this, viewModel.readerState.getBook(), pageMark, 2);
    }

    @Override
    public void onBookmarkOpened(Bookmark bookmark) {
        gotoBookmark(bookmark);
    }

    @Override
    public int deleteMark(PageMark pageMark) {
        // The mark is flagged deleted with a new modify time, not removed. The reload that follows
        // sends fresh lists to onAnnotationsLoaded.
        pageMark.setOperation(PageMark.OPERATION.DELETE.ordinal());
        pageMark.setModifyTime(System.currentTimeMillis());
        int deleted = (int) NoteRepository.getInstance(this).updatePageMark(pageMark);
        viewModel.loadAnnotations();
        return deleted;
    }

    @Override
    public int countBookmarks(Bookmark bookmark) {
        return countBookmark(bookmark);
    }

    /** The bookmark is flagged deleted (the row stays for a later sync) and leaves the lists. */
    @Override
    public int deleteBookmarkFromMarks(BookMarks bookMarks) {
        // The lists are not refreshed here; onDelete calls refreshBookmarks afterwards.
        bookMarks.setOperation(BookMarks.OPERATION.DELETE.ordinal());
        return (int) NoteRepository.getInstance(this).updateBookMark(bookMarks);
    }
}
