/*
 * Shows a book's pages in a recycler view and keeps page loading, notes, bookmarks, catalog and
 * brightness in step with three view models built in onCreate. Setup waits for the storage
 * permission. On a grant, startReader reads the intent into the shared ReaderContext, builds the
 * views, starts rotation handling and the timer, binds observers and listeners, and then opens the
 * book. LiveData observers drive the rest: the open result restores the saved page, and each page
 * result redraws nearby items and calls preloadPages, which requests at most one page per call.
 * The position is read from the book storage first and from the layout manager second; onPause
 * records it, and onDestroy stops the timers and cleans up files.
 */
package com.elnoren.reader.pdz;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.ActivityStateListener;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.reader.CReader;
import com.elnoren.reader.R;
import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.reader.pdz.bean.BookNote;
import com.elnoren.reader.pdz.booknote.widget.NotePanelView;
import com.elnoren.reader.pdz.viewmodel.BookMarkViewModel;
import com.elnoren.reader.pdz.viewmodel.BookNoteViewModel;
import com.elnoren.reader.pdz.viewmodel.BookViewModel;
import com.elnoren.reader.pdz.viewmodel.factory.BookViewModelFactory;
import com.elnoren.reader.pdz.widget.BookBottomToolbarLayout;
import com.elnoren.reader.pdz.widget.BookMenuView;
import com.elnoren.reader.pdz.widget.BookTopToolbarLayout;
import com.elnoren.reader.pdz.widget.PageRecyclerView;
import com.elnoren.reader.statistics.StatisticsTimer;
import com.elnoren.reader.util.DeviceUtils;
import com.elnoren.reader.util.FileUriUtils;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.router.reader.bean.CBookOnline;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.annotation.AnnotationStyle;
import reader.core.Result2;
import popup.BrightnessDialog;
import popup.ReadProcessDialog;
import app.reader.ui.BookContract;
import app.reader.ui.BookSourceTypes;
import app.reader.ui.BrightnessHelper;
import app.reader.ui.ReaderTimer;
import app.reader.ui.StatusBarHelper;
import app.reader.ui.ToolbarAnimator;
import reader.model.PageInfo2;
import reader.model.CatalogItem;
import reader.model.CatalogLists;
import reader.model.NoteRecord;
import reader.model.ReaderContext;
import reader.model.ScreenMetrics;
import permission.PermissionRequester;
import app.note.shape.NoteShape;
import app.util4.CommonUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Implements the rotation callback so ScreenRotationListener, enabled in initRotation, can switch
 * pageMode between its two layouts.
 */
@NBSInstrumented
public class PdzActivity extends AppCompatActivity implements ScreenRotationListener.OnScreenRotateListener {
    protected static final String TAG = "PdzActivity";

    /**
     * Main-thread handler for the delayed scale refresh in onPageScaleChanged; onDestroy removes
     * its pending callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Package-private, like bottomToolbar, so ReadProgressListener and PageSelectListener can
     * reach the book state and the bottom bar directly.
     */
    BookViewModel bookViewModel;
    private BookNoteViewModel noteViewModel;
    private BookMarkViewModel bookMarkViewModel;
    private DrawerLayout drawerLayout;
    private BookTopToolbarLayout topToolbar;
    BookBottomToolbarLayout bottomToolbar;
    private NotePanelView notePanel;
    private PageRecyclerView recyclerView;
    private BookListAdapter pageAdapter;
    private LinearLayoutManager layoutManager;
    private BookMenuView menuView;
    // page layout orientation handed to the recycler view, menu and adapter (0 or 1)
    private int pageMode = 1;

    /**
     * True when the intent carried a data Uri; init sets it and initData passes it to openBook.
     */
    private boolean fromUri;
    private ToolbarAnimator toolbarController;
    private ReaderTimer readerTimer;
    private ScreenRotationListener screenRotationListener;
    /**
     * Fed by readerTimer's changed LiveData; on TRUE the stored alpha is applied again, so the
     * window brightness is restored each time the timer signals.
     */
    private final Observer<Boolean> brightnessObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean changed) {
            if (changed == Boolean.TRUE) {
                applyBrightness(bookViewModel.getReaderConfig().getAlpha());
            }
        }
    };
    /**
     * Bound to StatisticsTimer in bindListeners; each tick reports read point 2, alongside the 1
     * and 0 that the lifecycle listener reports on show and hide.
     */
    private StatisticsTimer.TickCallback tickCallback = new StatisticsTimer.TickCallback() {
        @Override
        public void onTick() {
            if (bookViewModel != null) {
                bookViewModel.reportReadPoint(2);
            }
        }

    };

    private NBSTraceUnit traceUnit;

    /**
     * Registered in bindListeners and removed in onDestroy; showing the activity reports 1 and
     * starts the statistics timer, hiding it reports 0 and stops the timer.
     */
    private ActivityStateListener lifecycleListener = new ActivityStateListener() {

        @Override
        public void onActivityShown(Activity activity) {
            bookViewModel.reportReadPoint(1);
            StatisticsTimer.getInstance().start();
        }

        @Override
        public void onActivityHidden(Activity activity) {
            bookViewModel.reportReadPoint(0);
            StatisticsTimer.getInstance().stop();
        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    private Observer<Result2<?>> bookStateObserver = new Observer<Result2<?>>() {

        @Override
        public void onChanged(@Nullable Result2 bookResource) {
            // Dereferenced without a null check; the LiveData is expected never to emit null. The loaders hand an
            // opened book as cancelled (BookViewModel.opened reads it so), the other end state as success.
            if (bookResource.isCancelled()) {
                // The opened book resumes at the current bookmark; a negative index, meaning that
                // page is not in the list, falls back to the view model's own position.
                NoteRecord record = bookMarkViewModel.getCurrentBookMark();
                int pagePosition = bookViewModel.indexOf(record.getPageType(), record.getPageNo());
                if (pagePosition < 0) pagePosition = bookViewModel.getCurrentPosition();

                bookViewModel.selectPage(pagePosition);
                recyclerView.scrollToPosition(pagePosition);
                pageAdapter.notifyDataSetChanged();

                refreshTitle();
                refreshReadTip();
                // Catalog, notes and marks are requested only from this branch, so none of them
                // loads before an opened result arrives.
                bookViewModel.observeCatalog();
                noteViewModel.loadBookNotes();
                bookMarkViewModel.loadBookMarks();
                StatisticsTimer.getInstance().start();
            } else if (bookResource.isSuccess()) {
                finish();
            } else if (bookResource.isFailure()) {
                // A failure logs the message, shows an "open failed" toast and closes the reader.
                LogFacade.createWriter().error(bookResource.getMessage());
                CxToast.makeText(PdzActivity.this, "打开失败!").show();
                finish();
            }

        }

    };


    private Observer<Result2<?>> catalogObserver = new Observer<Result2<?>>() {

        @Override
        public void onChanged(@Nullable Result2 resource) {
            // Only successful results reach the menu, and their data must be a CatalogLists for
            // the cast to hold.
            if (resource.isSuccess()) {
                menuView.setCatalog((CatalogLists) resource.getData());
            }
        }
    };

    /**
     * 这个观察器，主要是在每一次加载一个页面成功之后运行。
     */
    private Observer<Result2<PageInfo2>> pageObserver = new Observer<Result2<PageInfo2>>() {

        @Override
        public void onChanged(@Nullable Result2<PageInfo2> resource) {
            int currentPosition = getCurrentPosition();
            int pagePosition = bookViewModel.indexOf(resource.getData());
            // A result for the page being read hides the toolbars.
            if (pagePosition == currentPosition) {
                dismissPanels();
            }
            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            // The visible range is widened by one item on each side by the pre-decrement and
            // pre-increment, while the >= 0 test uses the original value. Example: with items 4 to
            // 5 visible, a result for page 3 or 6 is still redrawn, but page 7 is not.
            if (firstVisible >= 0 && pagePosition >= --firstVisible && pagePosition <= ++lastVisible) {

                // Posting moves the notify to a later main-thread message, so it does not run
                // while RecyclerView is computing a layout or scroll.
                recyclerView.post(new Runnable() {
                    private transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        pageAdapter.notifyItemChanged(pagePosition);
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }

                });
            }
            //预加载
            preloadPages();
        }

    };

    private Observer<Integer> pageScaleObserver = new Observer<Integer>() {

        @Override
        public void onChanged(@Nullable Integer position) {
            // Null or negative positions are ignored; the "refresh_page_scale" payload lets the
            // adapter do a partial rebind of that one item.
            if (position != null && position >= 0) {
                recyclerView.post(new Runnable() {
                    private transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        pageAdapter.notifyItemChanged(position, "refresh_page_scale");
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }

                });
            }
        }

    };
    private Observer<List<BookNote>> notesObserver = new Observer<List<BookNote>>() {

        @Override
        public void onChanged(@Nullable List<BookNote> bookNoteList) {
            menuView.setNotes(bookNoteList);
        }

    };

    private Observer<Integer> notePageObserver = new Observer<Integer>() {

        @Override
        public void onChanged(@Nullable Integer pagePosition) {
            // Same guard as pageScaleObserver; notifyNoteAt further limits the work to the current
            // page and its neighbours.
            if (pagePosition != null && pagePosition >= 0) {
                notifyNoteAt(pagePosition);
            }
        }
    };
    /**
     * Shared by the add and delete results in observeViewModels; either one reloads the menu's
     * note list from the view model.
     */
    private Observer<Boolean> refreshObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean refresh) {
            if (Boolean.TRUE == refresh) {
                menuView.setNotes(noteViewModel.getBookNotes());
            }
        }
    };
    private Observer<BookNote> noteDeleteObserver = new Observer<BookNote>() {
        @Override
        public void onChanged(@Nullable BookNote bookNote) {
            //从列表删除
            int noteIndex = noteViewModel.indexOfBookNote(bookNote);
            if (noteIndex >= 0) {
                //更新菜单
                noteViewModel.getBookNotes().remove(noteIndex);
                // The menu is given the removed row's index.
                menuView.setNotePosition(noteIndex);
                //更新页面
                int currentPosition = getCurrentPosition();
                int pagePosition = bookViewModel.indexOf(bookNote.getPageType(), bookNote.getPageNo());
                // The window runs from current-1 to current+1: the left test uses the original
                // value, then ++ raises the upper bound. Example: current 10 lets pages 9, 10 and
                // 11 through.
                if (pagePosition >= 0 && pagePosition >= currentPosition - 1 && pagePosition <= ++currentPosition) {
                    // A note that is not in the page list gives a negative index, which the first
                    // check filters out.
                    Result2<PageInfo2> result = bookViewModel.getPages().get(pagePosition);
                    // Notes are cleared on the page model before the "delete_notes" partial
                    // rebind, so the redraw no longer shows them.
                    result.getData().clearNotes();
                    pageAdapter.notifyItemChanged(pagePosition, "delete_notes");
                }
            }
        }
    };
    private Observer<List<NoteRecord>> bookmarkObserver = new Observer<List<NoteRecord>>() {

        @Override
        public void onChanged(@Nullable List<NoteRecord> bookMarkList) {
            menuView.setMarks(bookMarkList);
            // The mark icon is checked again for the last visible page because the list has just
            // changed; notifyMarkAt ignores a -1 position.
            notifyMarkAt(layoutManager.findLastVisibleItemPosition());
        }

    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // In pageMode 0 the selection follows every scroll step; pageMode 1 waits for the idle
            // state below.
            if (pageMode == 0) {
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                if (lastVisible >= 0)
                    bookViewModel.selectPage(lastVisible);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // At rest, mode 1 makes the last visible page current; the other mode keeps the
                // position already selected. Marks and notes are refreshed in both cases.
                if (pageMode == 1) {
                    int lastVisible = layoutManager.findLastVisibleItemPosition();
                    if (lastVisible >= 0) {
                        bookViewModel.selectPage(lastVisible);
                        notifyMarkAt(lastVisible);
                        notifyNoteAt(lastVisible);
                    }
                } else {
                    notifyMarkAt(getCurrentPosition());
                    notifyNoteAt(getCurrentPosition());
                }
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                // Dragging hides the toolbars only once the book reports at least one page.
                if (bookViewModel.getBookStorage().getPageNums() > 0)
                    dismissPanels();
            }
        }
    };

    /**
     * Subscribed in onCreate; all reader setup waits for a granted permission, and a denial closes
     * the activity.
     */
    private void onPermissionResult(Boolean granted) throws Exception {
        if (granted) {
            startReader();
        } else {
            finish();
        }
    }

    private void toggleBookmark() {
        int currentPosition = getCurrentPosition();
        // Bounds check against the page list; for example, with 3 pages a position of 3 or -1
        // returns with no change.
        if (currentPosition < 0 || currentPosition > bookViewModel.getPages().size() - 1)
            return;
        PageInfo2 pageInfo = bookViewModel.getPages().get(currentPosition).getData();
        NoteRecord record = new NoteRecord();
        record.ssId = bookViewModel.getBookStorage().getSsId();
        // The record's bookName field carries today's date in year-month-day form.
        record.bookName = DateFormat.format("yyyy-MM-dd", new Date()).toString();
        record.pageType = pageInfo.getPageType();
        record.pageNo = pageInfo.getPageNo();
        // A matching mark means the page is already marked, so the tap removes it; otherwise the
        // tap adds one. The toolbar icon is set before the view model call.
        int index = bookMarkViewModel.indexOfBookMark(record);
        if (index >= 0) {
            topToolbar.setMarking(false);
            bookMarkViewModel.removeBookMark(index);
        } else {
            topToolbar.setMarking(true);
            bookMarkViewModel.insertBookMark(record);
        }
        menuView.setMarks(bookMarkViewModel.getBookMarks());
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        CReader.get().getCallback().statisticalAnalysis();
        super.onCreate(savedInstanceState);

        // The status bar is set up before the layout is inflated, using the starting pageMode of
        // 1.
        StatusBarHelper.apply(this, true, pageMode);
        setContentView(R.layout.lib_reader_pdz_activity_pdg_reader);

        //设置屏幕大小
        if (DeviceUtils.isMarshmallowOrLater()) {
            // The screen size is overridden only on Marshmallow or later devices that report a
            // notch.
            if (DeviceUtils.hasNotch(this, true)) {
                ScreenMetrics.getInstance().setScreenSize(DeviceUtils.getScreenSize(this));
            }
        }

        // One factory, built around one new ReaderContext, creates all three view models, each
        // scoped to this activity.
        BookViewModelFactory factory = new BookViewModelFactory(getApplication(), new ReaderContext());
        bookViewModel = new ViewModelProvider(this, factory).get(BookViewModel.class);
        noteViewModel = new ViewModelProvider(this, factory).get(BookNoteViewModel.class);
        bookMarkViewModel = new ViewModelProvider(this, factory).get(BookMarkViewModel.class);

        // All remaining setup waits for this result; see onPermissionResult.
        new PermissionRequester(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(this::onPermissionResult);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Order matters: observeViewModels reads the readerTimer made in initRotation, bindListeners
     * needs the views and the rotation listener, and initData opens the book only after the
     * observers are attached.
     */
    private void startReader() {
        init();
        initView();
        initRotation();
        observeViewModels();
        bindListeners();
        initData();
    }


    @Override
    protected void onDestroy() {
        // The null checks cover the case where permission was denied and startReader never ran.
        if (readerTimer != null) readerTimer.stop();
        bookViewModel.reportReadPoint(0);
        StatisticsTimer.getInstance().stop();
        AppLifecycleManager.getInstance().removeListener(lifecycleListener);
        bookViewModel.cleanupFiles();

        super.onDestroy();
        // Pending scale-refresh runnables are dropped so none runs after destroy.
        handler.removeCallbacksAndMessages(null);
        if (this.screenRotationListener != null) {
            screenRotationListener.disable();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any exception from saving or sending the read job is printed and swallowed, including
        // one from views not yet built because startReader has not run, so pause still completes.
        try {
            saveReadRecord();
            bookViewModel.sendReadBookJob();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveReadRecord() {
        int currentPosition = getCurrentPosition();
        List<Result2<PageInfo2>> readList = bookViewModel.getPages();
        if (currentPosition < 0 || readList.size() <= 0) return;
        //至少能查询到一个读过的页面之后记录
        PageInfo2 pageInfo = bookViewModel.getPages().get(currentPosition).getData();
        NoteRecord record = new NoteRecord();
        record.ssId = bookViewModel.getBookStorage().getSsId();
        record.bookName = DateFormat.format("yyyy-MM-dd", new Date()).toString();
        record.pageType = pageInfo.getPageType();
        record.pageNo = pageInfo.getPageNo();
        // The position is stored with addBookMark, using the same record shape as toggleBookmark
        // and dated today.
        bookMarkViewModel.addBookMark(record);
    }

    /**
     * Issues at most one load per call, checking the current page, then the next, then the
     * previous. A page counts as done when it is loading or already has a bitmap; otherwise it is
     * retried only while its reload count is under 2. Example: a current page at count 1 with no
     * bitmap moves to 2 and loads; at count 2 it is skipped and the next page is tried.
     */
    protected void preloadPages() {
        int currentPosition = getCurrentPosition();
        List<Result2<PageInfo2>> pageResults = bookViewModel.getPages();
        if (currentPosition < 0 || currentPosition > pageResults.size() - 1) return;

        Result2<PageInfo2> pageResult = pageResults.get(currentPosition);
        if (pageResult.isLoading() || pageResult.getData().hasBitmap()) {
            //完全下载完成
        } else {
            int reLoadCount = pageResult.getData().getReLoadCount();
            if (reLoadCount < 2) {
                pageResult.getData().setReLoadCount(++reLoadCount);
                startLoadPage(pageResult, currentPosition);
                return;
            }
        }
        // Runs only when a next page exists; for example, 10 pages allow current positions 0 to 8.
        if (currentPosition <= pageResults.size() - 2) {
            int nextPosition = currentPosition + 1;
            Result2<PageInfo2> nextResult = pageResults.get(nextPosition);
            if (nextResult.isLoading() || nextResult.getData().hasBitmap()) {
                //完全下载完成
            } else {
                int reLoadCount = nextResult.getData().getReLoadCount();
                if (reLoadCount < 2) {
                    nextResult.getData().setReLoadCount(++reLoadCount);
                    startLoadPage(nextResult, nextPosition);
                }
                // An unloaded next page ends the call even when its retries are used up, so the
                // previous page is reached only when the next page is done or absent.
                return;
            }
        }
        if (currentPosition > 0) {
            int previousPosition = currentPosition - 1;
            Result2<PageInfo2> previousResult = pageResults.get(previousPosition);
            if (previousResult.isLoading() || previousResult.getData().hasBitmap()) {
            } else {
                int reLoadCount = previousResult.getData().getReLoadCount();
                if (reLoadCount < 2) {
                    previousResult.getData().setReLoadCount(++reLoadCount);
                    startLoadPage(previousResult, previousPosition);
                }
            }
        }
    }

    /**
     * Stored alpha runs from 0 to 255 and the window takes 0 to 1; for example, 255 gives 1.0 and
     * 51 gives 0.2. Negative values leave the brightness unchanged.
     */
    private void applyBrightness(int value) {
        if (value >= 0) {
            float brightness = value * 1.0f / 255;
            BrightnessHelper.setBrightness(PdzActivity.this, brightness);
        }
    }

    private int getCurrentPosition() {
        int currentPosition = bookViewModel.getBookStorage().getCurrentPosition();
        // Falls back to the last visible item, which can itself be -1 (RecyclerView.NO_POSITION)
        // when nothing is laid out.
        if (currentPosition < 0) {
            currentPosition = layoutManager.findLastVisibleItemPosition();
        }
        return currentPosition;
    }

    private void initRotation() {
        screenRotationListener = new ScreenRotationListener(this);
        // Besides rotation, this applies the stored brightness and starts the ReaderTimer whose
        // LiveData observeViewModels subscribes to.
        if (screenRotationListener.canDetectOrientation()) {
            screenRotationListener.enable();
        } else {
            screenRotationListener.disable();
        }
        int brightness = bookViewModel.getReaderConfig().getAlpha();
        applyBrightness(brightness);
        readerTimer = new ReaderTimer();
        readerTimer.start();
    }


    private void bindListeners() {
        screenRotationListener.setRotateListener(this);
        topToolbar.setOnPdgTopbarClickListener(topBarListener);
        bottomToolbar.setOnPdgBottombarClickListener(bottomBarListener);
        notePanel.setOnNotePanelClickListener(notePanelListener);
        menuView.setOnMenuItemClickListener(menuItemClickListener);
        recyclerView.addOnScrollListener(scrollListener);
        pageAdapter.setBookListener(bookPageListener);
        // The app lifecycle listener added here is removed in onDestroy.
        AppLifecycleManager.getInstance().addListener(lifecycleListener);
        StatisticsTimer.getInstance().bind(this, tickCallback);
    }

    private void dismissPanels() {
        toolbarController.hideBars();
    }

    private BookTopToolbarLayout.TopbarClickListener topBarListener = new BookTopToolbarLayout.TopbarClickListener() {

        @Override
        public void onBackClick() {
            onBackPressed();
        }

        @Override
        public void onBookmarkClick() {
            toggleBookmark();
        }

        @Override
        public void onMoreClick(CToolbar toolbar) {
            CBook book = bookViewModel.getBookStorage().getCBook();
            // Books with non-blank extras get a two-item menu; all others go straight to the
            // external viewer.
            if (book != null && CommonUtils2.isNotBlank(book.getExtras())) {
                openShareMenu(toolbar, book);
            } else {
                openBookExternally();
            }
        }

    };

    private BookBottomToolbarLayout.BottomBarClickListener bottomBarListener = new BookBottomToolbarLayout.BottomBarClickListener() {

        @Override
        public void onNoteClick() {
            onBottomNoteClick();
        }

        @Override
        public void onLightClick() {
            onBrightnessClick();
        }

        @Override
        public void onMenuClick() {
            onBottomCatalogClick();
        }

        @Override
        public void onGoPageClick() {
            onReadProcessClick();
        }
    };


    private BookMenuView.BookMenuItemClickListener menuItemClickListener = new BookMenuView.BookMenuItemClickListener() {

        @Override
        public void onCatalogClick(CatalogItem catalog) {
            jumpToPage(catalog.getPageType(), catalog.getPageNo());
        }

        @Override
        public void onNoteClick(BookNote note) {
            jumpToPage(note.getPageType(), note.getPageNo());
        }


        @Override
        public void onNoteEdit(BookNote note) {
            // Deletes the note through the note view model; nothing in the menu or pages is
            // changed here directly.
            noteViewModel.deleteBookNote(note);
        }

        @Override
        public void onMarkClick(NoteRecord mark) {
            jumpToPage(mark.getPageType(), mark.getPageNo());
        }

        @Override
        public void onMarkDelete(NoteRecord mark) {
            // The removed mark is compared with the last visible page, so the toolbar icon is
            // cleared only when that page was the marked one.
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            PageInfo2 pageInfo = bookViewModel.getPages().get(lastVisible).getData();
            int index = bookMarkViewModel.indexOfBookMark(mark);
            bookMarkViewModel.removeBookMark(index);
            if (pageInfo.getPageType() == mark.getPageType() && pageInfo.getPageNo() == mark.getPageNo()) {
                topToolbar.setMarking(false);
            }
        }

        // Builds a type-and-number key for jumpToPageInfo, then closes the drawer whether or not
        // the jump found the page.
        private void jumpToPage(int pageType, int pageNo) {
            PageInfo2 pageInfo = new PageInfo2();
            pageInfo.setPageType(pageType);
            pageInfo.setPageNo(pageNo);
            jumpToPageInfo(pageInfo);
            drawerLayout.closeDrawer(menuView);
        }
    };

    private BookPageListener bookPageListener = new AbstractPageTouchHandler() {

        // Last scale handled, so repeated callbacks with an equal value are skipped; it starts at
        // 0.
        private float lastScale = 0;

        @Override
        public void onZoneTap(int position, int clickType) {
            // In pageMode 1, click types 1 and 2 turn back and forward; any other tap, and any tap
            // in mode 0, toggles the bars and refreshes the read tip.
            if (pageMode == 1) {
                if (clickType == 1) {
                    dismissPanels();
                    goToPreviousPage();
                    return;
                } else if (clickType == 2) {
                    dismissPanels();
                    goToNextPage();
                    return;
                }
            }
            toolbarController.toggleBars();
            refreshReadTip();
        }

        @Override
        public void onNoteClick(NoteShape note) {
            // Shape callbacks map as written: click deletes, edit adds, and delete saves the shape
            // in the note view model.
            noteViewModel.deleteNoteShape(note);
        }

        @Override
        public void onNoteEdit(NoteShape note) {
            noteViewModel.addNoteShape(note);
        }

        @Override
        public void onNoteDelete(NoteShape note) {
            noteViewModel.saveNote(note);
        }

        @Override
        public void onPageRecycled(Result2<PageInfo2> pageInfo, int position) {
            // Both the recycled position and the current one are passed to the view model.
            bookViewModel.recyclePages(position, getCurrentPosition());
        }

        @Override
        public void onPageNotesLoaded(Result2<PageInfo2> pageResult, int position) {
            // This callback starts the page's load through startLoadPage.
            startLoadPage(pageResult, position);
        }

        @Override
        public void onPageNoteRefresh(Result2<PageInfo2> pageResult, int position) {
            noteViewModel.loadPageNotes(pageResult, position);
        }

        @Override
        public void onPageScroll() {
            dismissPanels();
        }

        @Override
        public void onPageScaleChanged(final int position, final float scale) {
            if (lastScale == scale) {
                return;
            } else {
                lastScale = scale;
            }
            // Debounced by 300 ms: the runnable acts only if the shared ScreenMetrics scale still
            // equals this callback's scale, so a value replaced within that time does nothing. The
            // two neighbours are recycled and redrawn first, and then changePage is called for the
            // page with the scale.
            handler.postDelayed(new Runnable() {
                private transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    if (scale == ScreenMetrics.getInstance().getScale()) {
                        if (bookViewModel.recyclePage(position - 1)) {
                            pageAdapter.notifyItemChanged(position - 1);
                        }
                        if (bookViewModel.recyclePage(position + 1)) {
                            pageAdapter.notifyItemChanged(position + 1);
                        }
                        bookViewModel.changePage(position, scale);
                    }

                    NBSRunnableInstrumentation.sufRunMethod(this);
                }

            }, 300);
        }
    };

    private void notifyMarkAt(int currentPosition) {
        if (currentPosition >= 0) {
            // The lookup key holds ssId, page type and number, without the date that
            // toggleBookmark adds.
            PageInfo2 pageInfo = bookViewModel.getPages().get(currentPosition).getData();
            NoteRecord record = new NoteRecord();
            record.ssId = bookViewModel.getBookStorage().getSsId();
            record.pageType = pageInfo.getPageType();
            record.pageNo = pageInfo.getPageNo();
            int index = bookMarkViewModel.indexOfBookMark(record);
            topToolbar.setMarking(index >= 0);
        }
    }

    private void startLoadPage(Result2<PageInfo2> pageInfo, int position) {
        // The list entry is replaced with a loading result that wraps the same PageInfo2 before
        // the request, so preloadPages sees isLoading and does not request the page again.
        bookViewModel.getPages().set(position, Result2.ofLoading(pageInfo.getData()));
        bookViewModel.refreshPage(pageInfo.getData(), position);
        LogFacade.createWriter().d(TAG, "load position start:" + position + " type:" + pageInfo.getData().getPageType() + " page:" + pageInfo.getData().getPageNo());
    }

    private void init() {
        ReaderContext readerContext = bookViewModel.getBookStorage();
        Intent intent = getIntent();
        String homeFolder = intent.getStringExtra("homeFolder");
        // An empty or missing homeFolder extra falls back to the default folder.
        readerContext.initHomeFolder(TextUtils.isEmpty(homeFolder) ? BookContract.getDefaultHomeFolder() : new File(homeFolder));
        readerContext.setUsername(intent.getStringExtra("extra_user_name"));
        readerContext.setUniqueId(BookContract.getUniqueId());
        readerContext.setOnline(false);
        // Sources are tried in order: the data Uri, then the "cBookonline" extra, then "cBook";
        // the early returns make the first one present win.
        Uri uri = intent.getData();
        fromUri = uri != null;
        if (uri != null) {
            // Only a file Uri gives the book a path; any other scheme leaves it empty before the
            // format check.
            Book book = readerContext.getBook();
            book.setUniqueId(BookContract.getUniqueId() + "");
            //本地已经下载完的book
            book.setBookPath(FileUriUtils.isFileUri(uri) ? uri.getPath() : "");
            book.setReadFrom(0);
            book.setSource(2);
            if (!BookSourceTypes.isSupported(book.getBookPath())) {
                CxToast.makeText(PdzActivity.this, R.string.lib_reader_not_support_book_format).show();
                finish();
            }
            return;
        }
        CBookOnline cBookOnline = intent.getParcelableExtra("cBookonline");
        if (cBookOnline != null) {
            readerContext.setOnlineBook(cBookOnline);
            readerContext.setOnline(true);
            // For online books, the username taken from the intent is replaced by the online
            // book's extra user name.
            readerContext.setUsername(readerContext.getOnlineBook().getExtraUserName());
            return;
        }
        CBook cBook = intent.getParcelableExtra("cBook");
        // The CBook is stored even when null; a null one ends with a "parameter error" toast and
        // finish.
        readerContext.setCBook(cBook);
        if (cBook != null) {
            Book book = readerContext.getBook();
            book.setTitle(cBook.getTitle());
            book.setBookType(BookSourceTypes.getBookType(cBook));
            book.setUniqueId(BookContract.getUniqueId() + "");
            book.setSsId(cBook.getSsid());
            book.setBookPath(cBook.getPath());
            book.setReadFrom(cBook.getReadFrom());
            book.setSource(cBook.getSource());
            book.setAnalysisExt(cBook.getAnalysisExt());
            // A CBook with an empty path shows a file-not-exists toast and closes the activity.
            if (TextUtils.isEmpty(book.getBookPath())) {
                CxToast.makeText(PdzActivity.this, R.string.lib_reader_file_not_exists).show();
                finish();
            }
        } else {
            CxToast.makeText(PdzActivity.this, "参数错误").show();
            finish();
        }

    }

    private void initData() {
        bookViewModel.openBook(fromUri);
    }

    private void initView() {
        drawerLayout = findViewById(R.id.pdg_container);
        // Locked closed, so the user cannot swipe the drawer open; it opens only through the
        // programmatic call in onBottomCatalogClick.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        menuView = findViewById(R.id.pdg_menu);
        menuView.setOrientation(pageMode);

        topToolbar = findViewById(R.id.pdg_top_bar);
        bottomToolbar = findViewById(R.id.pdg_bottom_bar);
        toolbarController = new ToolbarAnimator(this, topToolbar, bottomToolbar);
        notePanel = findViewById(R.id.pdg_note_panel);
        recyclerView = findViewById(R.id.rvBookView);
        recyclerView.setConfig(bookViewModel.getAnnotationStyle());

        recyclerView.setHasFixedSize(true);
        // Caches only one off-screen item view.
        recyclerView.setItemViewCacheSize(1);
        recyclerView.resetItemAnimator();
        recyclerView.setPageLayoutManager(pageMode);

        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // The adapter is built on the list returned by getPages, the same call that startLoadPage
        // and the observers use.
        pageAdapter = new BookListAdapter(this, bookViewModel.getPages());
        pageAdapter.setOrientation(pageMode);
        pageAdapter.setNoteConfig(bookViewModel.getAnnotationStyle());
        recyclerView.setAdapter(pageAdapter);
    }


    /**
     * The observers are tied to this activity's lifecycle, so they receive values only while it is
     * started.
     */
    private void observeViewModels() {
        bookViewModel.getOpenResults().observe(this, bookStateObserver);
        bookViewModel.getCatalogResults().observe(this, catalogObserver);
        bookViewModel.getPageResults().observe(this, pageObserver);
        bookViewModel.getPageIndexResults().observe(this, pageScaleObserver);
        noteViewModel.getBookNotesLive().observe(this, notesObserver);
        noteViewModel.getCurrentNote().observe(this, noteDeleteObserver);
        noteViewModel.getPageNotesLive().observe(this, notePageObserver);
        noteViewModel.getAddResult().observe(this, refreshObserver);
        noteViewModel.getDeleteResult().observe(this, refreshObserver);
        bookMarkViewModel.getLiveBookMarks().observe(this, bookmarkObserver);
        readerTimer.getChanged().observe(this, brightnessObserver);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Tracing hooks wrap touch dispatch here, and the lifecycle overrides below add only such
        // hooks around their super calls.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());

        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());

        super.onStop();
    }

    private void onMoreItemSelected(CBook book, String item) {
        // Items are matched by the exact labels built in openShareMenu: "其他应用" opens the book in
        // another app, and "加为常用" adds a common record when a callback is set.
        if (Objects.equals(item, "其他应用")) {
            openBookExternally();
        } else if (Objects.equals(item, "加为常用")) {
            if (CReader.get().getCallback() != null) {
                CReader.get().getCallback().addCommonRecord(this, book);
            }
        }
    }

    private void openShareMenu(CToolbar toolbar, CBook book) {
        List<String> items = new ArrayList<>();
        items.add("其他应用");
        items.add("加为常用");

        // The menu is anchored on the toolbar's second right action and passes the chosen label
        // back.
        toolbar.showMenu(toolbar.getRightAction2(), items, item -> onMoreItemSelected(book, item));
    }


    private void openBookExternally() {
        try {
            Book book = bookViewModel.getBookStorage().getBook();
            File bookFile = new File(book.getBookPath());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            // Above API 23 a file Uri cannot be shared with other apps, so the callback supplies a
            // content Uri and read permission is granted. The type is always application/pdf, and
            // any failure, such as no app to open it, is only printed.
            if (Build.VERSION.SDK_INT > 23) {
                uri = CReader.get().getCallback().getUriForFile(PdzActivity.this, bookFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(bookFile);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "application/pdf");
            startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void refreshTitle() {
        // Online books take the online name; local books also set the book type on the toolbar.
        if (bookViewModel.getBookStorage().isOnline()) {
            CBookOnline cBookOnline = bookViewModel.getBookStorage().getOnlineBook();
            topToolbar.setTitle(cBookOnline.getBookName());
        } else {
            Book book = bookViewModel.getBookStorage().getBook();
            topToolbar.setTitle(book.getTitle());
            topToolbar.setBookType(book.getBookType());
        }
    }

    private void refreshReadTip() {
        // The tip is refreshed only while the bottom bar is shown.
        if (bottomToolbar.getVisibility() == View.VISIBLE) {
            bottomToolbar.setReadTip(bookViewModel.getBookStorage());
        }
    }

    private void onReadProcessClick() {
        // A new dialog is made on each click; ReadProgressListener keeps it so later page picks
        // can refresh its storage.
        ReadProcessDialog readProcessDialog = new ReadProcessDialog(this);
        readProcessDialog.setBookStorage(bookViewModel.getBookStorage());

        readProcessDialog.setOnReadProgressActionListener(new ReadProgressListener(this, readProcessDialog));
        readProcessDialog.showAtBottom();
    }

    //跳转到指定页面
    void jumpToPageInfo(PageInfo2 bookPageInfo) {
        int position = bookViewModel.indexOf(bookPageInfo);
        // Only -1 counts as not found, and it shows an out-of-range toast without moving.
        if (position == -1) {
            CxToast.makeText(PdzActivity.this, "不在阅读范围内").show();
            return;
        }
        // The page is selected before scrolling, then the tip, mark icon and notes follow for that
        // position; an offset of 0 aligns the page start with the viewport.
        bookViewModel.selectPage(position);
        layoutManager.scrollToPositionWithOffset(position, 0);
        refreshReadTip();
        notifyMarkAt(position);
        notifyNoteAt(position);
    }

    private void onBottomCatalogClick() {
        drawerLayout.openDrawer(menuView, true);

        // The catalog highlights the entry for the last visible page, if there is one.
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (lastVisible >= 0) {
            PageInfo2 pageInfo = bookViewModel.getPages().get(lastVisible).getData();
            menuView.updateCatalogPage(pageInfo.getPageType(), pageInfo.getPageNo());
        }
    }


    private void onNoteEditDone() {
        toolbarController.showBars();
        refreshReadTip();
    }

    private NotePanelView.OnNotePanelClickListener notePanelListener = new NotePanelView.OnNotePanelClickListener() {
        @Override
        public void onTypeSelected(int tag) {
            AnnotationStyle annotationStyle = bookViewModel.getAnnotationStyle();
            // Tag -1 ends editing: notes are saved, the panel hidden, editing turned off, the
            // current page rebound with "cancel_note_edit", and the bars shown again.
            if (tag == -1) {
                noteViewModel.saveAllNotes();
                notePanel.hide();
                annotationStyle.setEditable(false);
                pageAdapter.notifyItemChanged(bookViewModel.getBookStorage().getCurrentPosition(), "cancel_note_edit");
                onNoteEditDone();
                return;
            }
            // Any other tag becomes the pen shape, with the same fixed colour and stroke size of 5
            // that onBottomNoteClick sets.
            annotationStyle.setEditable(true);
            annotationStyle.penShape = tag;
            annotationStyle.colorValue = -2147483393;
            annotationStyle.strokeSize = 5;
        }
    };


    private void onBrightnessClick() {
        BrightnessDialog brightnessDialog = new BrightnessDialog(this);
        brightnessDialog.setBrightness(bookViewModel.getReaderConfig().getAlpha());
        brightnessDialog.setOnLightChangeListener(new BrightnessDialog.OnLightChangeListener() {
            @Override
            public void onLightChanged(int brightness) {
                int originBrightness = bookViewModel.getReaderConfig().getAlpha();
                // The value is applied and stored only when it differs from the stored alpha.
                if (brightness != originBrightness) {
                    applyBrightness(brightness);
                    bookViewModel.getReaderConfig().setAlpha(brightness);
                }
            }
        });
        brightnessDialog.showAtBottom();
    }

    private void onBottomNoteClick() {
        dismissPanels();
        notePanel.show();
        // Starts with shape 5 selected in both the panel and the style, matching what tag 5 would
        // set in notePanelListener.
        notePanel.setSelect(5);
        AnnotationStyle annotationStyle = bookViewModel.getAnnotationStyle();
        annotationStyle.setEditable(true);
        annotationStyle.penShape = 5;
        annotationStyle.colorValue = -2147483393;
        annotationStyle.strokeSize = 5;
    }

    private void goToNextPage() {
        int currentPosition = getCurrentPosition();
        // Needs a following page; for example, with 10 pages position 9 does nothing.
        if (currentPosition >= 0 && currentPosition < bookViewModel.getPages().size() - 1) {
            recyclerView.smoothScrollToPosition(currentPosition + 1);
        }
    }

    private void goToPreviousPage() {
        int currentPosition = getCurrentPosition();
        // Needs a preceding page; position 0 or any out-of-range value does nothing.
        if (currentPosition > 0 && currentPosition < bookViewModel.getPages().size()) {
            recyclerView.smoothScrollToPosition(currentPosition - 1);
        }
    }

    private void notifyNoteAt(int position) {
        int currentPosition = bookViewModel.getBookStorage().getCurrentPosition();
        // Uses the storage position, not the layout fallback; only the current page and its two
        // neighbours pass, so current 5 admits 4, 5 and 6.
        if (position < currentPosition - 1 || position > ++currentPosition) {
            return;
        }
        // Load state is read from the page at the given position, and the reload and refresh
        // requests are sent for that same position.
        PageInfo2 pageInfo = bookViewModel.getPages().get(position).getData();
        if (pageInfo == null) return;
        if (pageInfo.hasBitmap()) {//加载成功的页
            // A loaded page fetches its notes when canLoadNotes allows; otherwise, if its notes
            // are not shown, it gets a "refresh_note" partial rebind.
            if (pageInfo.canLoadNotes()) {
                noteViewModel.loadPageNotes(bookViewModel.getPages().get(position), position);
            } else if (!pageInfo.hasShowNotes()) {
                pageAdapter.notifyItemChanged(position, "refresh_note");
            }
        }
    }

    @Override
    public void onScreenRotated(int orientation) {
        // Repeated callbacks for the same orientation are ignored.
        if (pageMode == orientation) return;
        pageMode = orientation;
        StatusBarHelper.apply(PdzActivity.this, true, orientation);
        menuView.setOrientation(pageMode);
        pageAdapter.setOrientation(pageMode);
        // Entering mode 0 saves the current scale and sets a new one of (screenHeight -
        // pageHeight) / screenWidth; for example, 2000, 800 and 1000 give 1.2. Back in mode 1, the
        // saved scale is restored if it is positive.
        if (pageMode == 0) {
            ScreenMetrics.getInstance().setPreRotateScale(ScreenMetrics.getInstance().getScale());
            int screenHeight = ScreenMetrics.getInstance().getScreenHeight();
            int pageHeight = ScreenMetrics.getInstance().getPageHeight();
            float scale = (screenHeight - pageHeight) * 1.0f / ScreenMetrics.getInstance().getScreenWidth();
            ScreenMetrics.getInstance().setScale(scale);
        } else if (ScreenMetrics.getInstance().getPreRotateScale() > 0) {
            ScreenMetrics.getInstance().setScale(ScreenMetrics.getInstance().getPreRotateScale());
        }
        bookViewModel.resetPages();
        recyclerView.setPageLayoutManager(pageMode);
        // The field is read again after setPageLayoutManager, since every later position lookup
        // goes through it.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int currentPosition = getCurrentPosition();
        // The current page is restored at the top, and every item is rebound for the new layout.
        if (currentPosition != -1) {
            layoutManager.scrollToPositionWithOffset(currentPosition, 0);
        }
        pageAdapter.notifyDataSetChanged();
    }
}
