/*
 * Tracks the reader's place in a list of loadable EPUB page entries and drives a BookPageView from
 * it: page turns, jumps and reloads move currentIndex, take the entry from pageList, hand its
 * EpubPage to the view and notify the page and page-change listeners. Pages with no thumbnail are
 * requested from the view model through preloadAdjacentPages, and updatePage puts a finished entry
 * back into the list and redraws it when it is the current one. drawPage builds the shown bitmap
 * in layers: background color, page thumbnail, chapter title, highlight and note marks, bookmark
 * icon and page number. Note markers are rebuilt for each page by grouping note marks under the
 * paragraphs the page touches, using the native EpubDocument paragraph lookup. setLoadingView and
 * setPageChangeListener must be called before any page turn, because those paths use both without
 * null checks.
 */
package com.elnoren.reader.epub;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import app.reader.mark.PageMarkDrawer;

import com.elnoren.reader.CReader;
import com.elnoren.reader.R;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.epub.nativeapi.EpubDocument;
import com.elnoren.reader.epub.nativeapi.PageInfo;
import com.elnoren.reader.epub.nativeapi.PageTextInfo;
import com.elnoren.reader.epub.nativeapi.ParagrahFlagInfo;
import com.elnoren.reader.epub.nativeapi.TextLineInfo;
import com.elnoren.reader.epub.nativeapi.WordInfo;
import com.elnoren.reader.epub.widget.BookPageView;
import com.elnoren.reader.util.ListUtils;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import reader.bookmark.BookmarkHelper;

import java.util.ArrayList;
import java.util.List;

import static com.elnoren.reader.util.ListUtils.isEmpty;

// 控制书页的加载，包括前后翻页、当前页重新加载
@NBSInstrumented
public class EpubPageController {
    private static final String TAG = "b";

    /**
     * Direction of the last successful turn: true after nextPage and false after previousPage.
     * revertToPreviousPage reads it to undo the matching index step.
     */
    private boolean forward;

    /**
     * Zero-based index into pageList; the displayed page number is this plus one.
     */
    private int currentIndex;
    /**
     * Content bounds from the reader settings; chapter title, page number and bookmark icon are
     * placed relative to them.
     */
    private Rect pageRect;
    private int pageBottom;
    private Bitmap bookmarkIcon;

    /**
     * previousPage holds the entry shown before the last turn, so revertToPreviousPage can restore
     * it.
     */
    private Resource2<EpubPage> currentPage, previousPage;
    private List<Resource2<EpubPage>> pageList;
    private List<PageMark> markList;
    private List<PageMark> noteMarkList;
    /**
     * Rebuilt in place by updateShareNoteMarks and setNoteMarks. The same list object is handed to
     * the page view, so clearing it also clears what the view holds until it is refilled.
     */
    private final List<PageMark> openedShareNoteMarks = new ArrayList<>();
    private List<BookMarks> bookMarkList;
    private View loadingView;
    private Context context;
    private float density;

    private PageMarkDrawer markDrawer;
    private PageListener pageListener;
    private OnPageChangeListener pageChangeListener;
    private BookPageView pageView;

    private EpubViewModel viewModel;

    /**
     * Sizes and offsets in dp; each drawing call multiplies them by density to get pixels, so with
     * density 2 the page-number text is 26 px.
     */
    private static final int CHAPTER_TITLE_TEXT_SIZE = 12,
            PAGE_INFO_TEXT_SIZE = 13, TEXT_BASELINE_OFFSET = 20, BOOKMARK_ICON_MARGIN = 10;


    /**
     * Called with the zero-based index after every turn, jump or revert.
     */
    interface OnPageChangeListener {
        void onPageChanged(int page);
    }

    /**
     * Collects the collaborators before the controller is built. position is the starting
     * zero-based index, and the mark lists are kept by reference and later cleared and refilled in
     * place.
     */
    static class Builder {
        private BookPageView pageView;
        private PageListener pageListener;
        private EpubViewModel viewModel;
        private Context context;
        private List<PageMark> markList;
        private List<PageMark> noteMarkList;
        private List<Resource2<EpubPage>> pageList;
        private int position;
        private List<BookMarks> bookMarkList;


        Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        Builder setPageView(BookPageView pageView) {
            this.pageView = pageView;
            return this;
        }

        Builder setMarkList(List<PageMark> markList) {
            this.markList = markList;
            return this;
        }

        Builder setNoteMarkList(List<PageMark> noteMarkList) {
            this.noteMarkList = noteMarkList;
            return this;
        }

        Builder setPageList(List<Resource2<EpubPage>> pageList) {
            this.pageList = pageList;
            return this;
        }


        Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        Builder setViewModel(EpubViewModel viewModel) {
            this.viewModel = viewModel;
            return this;
        }

        Builder setPageListener(PageListener pageListener) {
            this.pageListener = pageListener;
            return this;
        }


        Builder setBookMarkList(List<BookMarks> bookMarks) {
            this.bookMarkList = bookMarks;
            return this;
        }

        EpubPageController build() {
            return new EpubPageController(this);
        }
    }

    /**
     * Expects viewModel, context and pageView to be set, since each is dereferenced below. The
     * view gets the page at the starting index before the note markers are built, because
     * updateShareNoteMarks reads the page back from the view.
     */
    private EpubPageController(Builder builder) {
        if (builder != null) {
            pageListener = builder.pageListener;
            pageView = builder.pageView;
            viewModel = builder.viewModel;
            currentIndex = builder.position;
            context = builder.context;
            pageList = builder.pageList;
            markList = builder.markList;
            noteMarkList = builder.noteMarkList;
            bookMarkList = builder.bookMarkList;
            // Page bounds and height are read once here; the drawing methods depend on them from
            // then on.
            ReaderSettings settings = viewModel.getReader().ensureSettings();
            if (settings != null) {
                pageRect = settings.getBounds();
                pageBottom = settings.getPageHeight();
            }

            // getPageAt returns null when the starting position is outside the list, and then the
            // view is left without a page.
            currentPage = getPageAt(currentIndex);

            if (currentPage != null) {
                pageView.setEpubPage(currentPage.getData());
            }

            density = context.getResources().getDisplayMetrics().density;

            pageView.setMarkList(markList);

            markDrawer = new PageMarkDrawer();

            // The bookmark icon is decoded once and reused by every drawBookmarkIcon call.
            bookmarkIcon = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(),
                    com.elnoren.reader.R.mipmap.lib_reader_header_bookmark_add_icon);
            pageView.setPageListener(pageListener);

            updateShareNoteMarks();

        }
    }

    /**
     * 回到上一页
     */
    public boolean previousPage() {
        // Nothing moves while the loading view is visible, so a turn cannot start before the
        // current page has loaded.
        if (!hasPreviousPage()) {
            return false;
        }

        if (loadingView.getVisibility() == View.VISIBLE) {
            return false;
        }

        // retreatToPreviousPage has already lowered currentIndex by one when it returns.
        Resource2<EpubPage> item = retreatToPreviousPage();
        if (item != null) {
            forward = false;
            previousPage = currentPage;
            currentPage = item;
            if (pageListener != null) {
                pageListener.onPageShown(item.getData());
            }

            // The change listener gets the index after the step, so a move from index 5 reports 4.
            pageChangeListener.onPageChanged(currentIndex);
            pageView.setEpubPage(currentPage.getData());
            loadingView.setVisibility(View.GONE);
            EpubPage page = currentPage.getData();
            if (page != null) {
                loadingView.setVisibility(View.GONE);
                // The thumbnail is handed to the view as it is; when it is null the view gets
                // null, and the page has to be loaded and redrawn through updatePage.
                Bitmap pageBitmap = page.getThumbnail();
                pageView.drawPageWithBitmap(pageBitmap);
            }
        }

        return true;
    }

    /**
     * 前进到下一页
     */
    public boolean nextPage() {
        // Mirrors previousPage. hasNextPage guarantees an index inside the list, so
        // advanceToNextPage returns an entry here.
        if (!hasNextPage()) {
            return false;
        }

        if (loadingView.getVisibility() == View.VISIBLE) {
            return false;
        }

        // advanceToNextPage raises currentIndex by one before the entry is read.
        Resource2<EpubPage> item = advanceToNextPage();
        if (item != null) {
            forward = true;
            previousPage = currentPage;
            currentPage = item;
            if (pageListener != null) {
                pageListener.onPageShown(item.getData());
            }
            pageChangeListener.onPageChanged(currentIndex);
            pageView.setEpubPage(currentPage.getData());
            loadingView.setVisibility(View.GONE);
            EpubPage page = currentPage.getData();
            if (page != null) {
                loadingView.setVisibility(View.GONE);
                Bitmap pageBitmap = page.getThumbnail();
                pageView.drawPageWithBitmap(pageBitmap);
            }
        }
        return true;
    }

    /**
     * Tells the page listener that an entry's content changed; unlike onPageShown, this runs only
     * after updatePage replaces the current entry.
     */
    private void notifyPageReady(Resource2<EpubPage> item) {
        if (pageListener != null && item != null) {
            pageListener.onPageUpdated(item.getData());
        }
    }


    /**
     * Jumps straight to a zero-based index with no turn animation. currentIndex is set even when
     * the index is outside the list; then currentPage becomes null and no view or listener is
     * updated.
     */
    public void goToPosition(int index) {
        currentIndex = index;
        currentPage = getPageAt(index);
        if (currentPage != null) {

            pageView.setEpubPage(currentPage.getData());
            pageListener.onPageShown(currentPage.getData());
            pageChangeListener.onPageChanged(currentIndex);
            if (currentPage.getData() != null) {

                EpubPage page = currentPage.getData();
                if (page != null) {
                    pageView.drawContentWithNextPage(page.getThumbnail(),isBookMarked(currentPage.getData()));
                }


                viewModel.reportStatistics(1);
            }
        }
    }

    /**
     * 设置起始阅读位置。
     *
     * @param start 预设定的页号，从1开始计数
     */
    @Deprecated
    public void setStartPosition(int start) {
        // Converts the one-based page number to an index, so start 3 gives index 2; 0 or negative
        // values are ignored.
        if (start > 0) {
            currentIndex = start - 1;
            pageView.nextPage();
        }
    }

    void setBookMarkList(List<BookMarks> bookMarks) {
        bookMarkList = bookMarks;
    }

    /**
     * Does nothing unless notes are shown. Otherwise it replaces the note marks and rebuilds the
     * per-paragraph note markers for the page in the view, following the same steps as
     * updateShareNoteMarks and then invalidating the view.
     */
    public void setNoteMarks(List<PageMark> marks) {
        if (!CReader.get().isShowNote()) {
            return;
        }
        try {
            // Clears the list received from the builder in place, so any other holder of that list
            // sees the new contents too.
            noteMarkList.clear();
            if (!isEmpty(marks)) {
                noteMarkList.addAll(marks);
            }
            openedShareNoteMarks.clear();
            if (pageView.getEpubPage() != null) {
                // The range runs from the first word of the page's first line to the last word of
                // its last line; it is null when the page has no text lines.
                Bookmark[] range = createBookmarkRange(pageView.getEpubPage().getPageInfo());
                if (range != null && range.length > 0) {
                    ParagrahFlagInfo[] paragrahFlagInfos = EpubDocument.get()
                            .nativeGetParagrahByBookmark(range[0], range[1]);
                    if (paragrahFlagInfos != null && paragrahFlagInfos.length > 0) {
                        for (ParagrahFlagInfo flag : paragrahFlagInfos) {
                            Bookmark paragrahStartBookmark = flag.getParagrahStart();
                            Bookmark paragrahEndBookmark = flag.getParagrahEnd();
                            // A paragraph only gets a marker on the page that holds its last word;
                            // a paragraph that ends on a later page gets no marker here.
                            WordInfo paragrahEndWordInfo = findWordInfo(paragrahEndBookmark.fileId, paragrahEndBookmark.offset, paragrahEndBookmark.contentId, pageView.getEpubPage());
                            if (paragrahEndWordInfo != null) {
                                Log.i(TAG, "paragrahEndWordInfo= " + paragrahEndWordInfo.toWord());
                            }
                            StringBuilder stringBuilder = new StringBuilder();
                            int noteCount = 0;
                            int containSelf = 0;
                            for (int i = 0; i < noteMarkList.size(); i++) {
                                PageMark mark = noteMarkList.get(i);
                                // A note counts for this paragraph only if its position lies
                                // between the paragraph's start and end and it has a note cid.
                                if (isMarkInRange(mark, paragrahStartBookmark, paragrahEndBookmark) && !TextUtils.isEmpty(mark.getNoteCid())) {
                                    noteCount++;
                                    // A comma is placed before every matched cid except the first,
                                    // so the joined cids never end with a comma.
                                    if (stringBuilder.length() > 0) {
                                        stringBuilder.append(",");
                                    }
                                    stringBuilder.append(mark.getNoteCid());
                                    // containSelf becomes 1 if any counted note's puid matches the
                                    // current user's puid, ignoring case; otherwise it stays 0.
                                    if (mark.getPuid().equalsIgnoreCase(CReader.get().getUserPuid())) {
                                        containSelf = 1;
                                    }
                                }

                            }
                            if (paragrahEndWordInfo != null && noteCount > 0) {
                                // One aggregated marker per paragraph, placed at the paragraph's
                                // end bookmark. For example, three matching notes with cids a, b
                                // and c give count 3 and cids "a,b,c".
                                PageMark pageMark = new PageMark();
                                pageMark.setCount(noteCount);
                                pageMark.setNoteCids(stringBuilder.toString());
                                pageMark.setContainSelf(containSelf);
                                pageMark.setFileId(paragrahEndBookmark.fileId);
                                pageMark.setOffset(paragrahEndBookmark.offset);
                                pageMark.setContentId(paragrahEndBookmark.contentId);
                                openedShareNoteMarks.add(pageMark);
                            }
                        }

                    }
                }
            }
            pageView.setOpenedShareNoteList(openedShareNoteMarks);
            pageView.invalidate();
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }


    public void setLoadingView(View view) {
        loadingView = view;
    }

    /**
     * Grouping step shared with setNoteMarks, without the show-note check or the invalidate. It
     * runs only when the view already has a page, and always hands the list, even when empty, to
     * the view.
     */
    private void updateShareNoteMarks() {
        try {
            openedShareNoteMarks.clear();
            if (pageView.getEpubPage() != null) {
                Bookmark[] range = createBookmarkRange(pageView.getEpubPage().getPageInfo());
                if (range != null && range.length > 0) {
                    ParagrahFlagInfo[] paragrahFlagInfos = EpubDocument.get()
                            .nativeGetParagrahByBookmark(range[0], range[1]);
                    if (paragrahFlagInfos != null && paragrahFlagInfos.length > 0) {
                        for (ParagrahFlagInfo flag : paragrahFlagInfos) {
                            Bookmark paragrahStartBookmark = flag.getParagrahStart();
                            Bookmark paragrahEndBookmark = flag.getParagrahEnd();
                            WordInfo paragrahEndWordInfo = findWordInfo(paragrahEndBookmark.fileId, paragrahEndBookmark.offset, paragrahEndBookmark.contentId, pageView.getEpubPage());
                            if (paragrahEndWordInfo != null) {
                                Log.i(TAG, "paragrahEndWordInfo= " + paragrahEndWordInfo.toWord());
                            }
                            StringBuilder stringBuilder = new StringBuilder();
                            int noteCount = 0;
                            int containSelf = 0;
                            for (int i = 0; i < noteMarkList.size(); i++) {
                                PageMark mark = noteMarkList.get(i);
                                if (isMarkInRange(mark, paragrahStartBookmark, paragrahEndBookmark) && !TextUtils.isEmpty(mark.getNoteCid())) {
                                    noteCount++;
                                    if (stringBuilder.length() > 0) {
                                        stringBuilder.append(",");
                                    }
                                    stringBuilder.append(mark.getNoteCid());
                                    if (mark.getPuid().equalsIgnoreCase(CReader.get().getUserPuid())) {
                                        containSelf = 1;
                                    }
                                }

                            }
                            if (paragrahEndWordInfo != null && noteCount > 0) {
                                PageMark pageMark = new PageMark();
                                pageMark.setCount(noteCount);
                                pageMark.setNoteCids(stringBuilder.toString());
                                pageMark.setContainSelf(containSelf);
                                pageMark.setFileId(paragrahEndBookmark.fileId);
                                pageMark.setOffset(paragrahEndBookmark.offset);
                                pageMark.setContentId(paragrahEndBookmark.contentId);
                                openedShareNoteMarks.add(pageMark);
                            }
                        }

                    }
                }
            }
            pageView.setOpenedShareNoteList(openedShareNoteMarks);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    public void setPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Replaces the contents of the shared mark list in place and hands it to the view again; null
     * or empty input leaves the list empty.
     */
    public void setPageMarks(List<PageMark> marks) {
        markList.clear();
        if (!isEmpty(marks)) {
            markList.addAll(marks);
        }
        pageView.setMarkList(markList);
    }

    /**
     * 重新取出并显示当前页
     */
    public void reloadCurrentPage() {
        // Skips the reload when there is no current page or the view reports its animation
        // cancelled.
        if (currentPage == null || pageView.isAnimationCancelled()) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        // Looks the entry up again by index, because updatePage may have put a new entry at that
        // position.
        currentPage = getPageAt(currentIndex);
        if (currentPage != null) {
            pageView.setEpubPage(currentPage.getData());
            EpubPage page = currentPage.getData();
            // A loading entry shows the loading view, an error entry hides it, and only a finished
            // entry is drawn.
            if (currentPage.isLoading()) {
                loadingView.setVisibility(View.VISIBLE);
            } else if (currentPage.isError()) {
                loadingView.setVisibility(View.GONE);
            } else {
                if (page != null) {
                    pageView.drawContentWithNextPage(page.getThumbnail(),isBookMarked(currentPage.getData()));
                }
            }
        }
    }

    // 按当前页的状态显示加载视图或页面内容
    public void showCurrentPage() {
        // The loading view starts visible and is hidden only for an error entry or a finished
        // entry with data, so a missing current page leaves the loading view on screen.
        loadingView.setVisibility(View.VISIBLE);
        if (currentPage != null) {
            EpubPage page = currentPage.getData();
            if (currentPage.isLoading()) {
                loadingView.setVisibility(View.VISIBLE);
            } else if (currentPage.isError()) {
                loadingView.setVisibility(View.GONE);
            } else if (page != null) {
                loadingView.setVisibility(View.GONE);
                pageView.drawContentWithNextPage(page.getThumbnail(), isBookMarked(currentPage.getData()));
            }
        }
    }



    /**
     * Indexes outside the list are ignored without error.
     */
    private void replacePageAt(int index, Resource2<EpubPage> entry) {
        if (!isEmpty(pageList) && (index >= 0 && index < pageList.size())) {
            pageList.set(index, entry);

        }
    }

    // 用新的页替换指定位置的页
    public void updatePage(List<Resource2<EpubPage>> pageList, int position, Resource2<EpubPage> item) {
        this.pageList = pageList;
        replacePageAt(position, item);
        // Only the entry at the current index triggers a redraw and an onPageUpdated call; other
        // positions are stored for later turns.
        if (currentIndex == position) {
            pageView.setEpubPage(item.getData());
            reloadCurrentPage();
            notifyPageReady(item);
        }

    }

    // 替换页列表并设置当前位置
    public void resetPages(List<Resource2<EpubPage>> pageList, int position) {
        // Only the index and list change; currentPage and the view stay as they are until the next
        // reload or refresh.
        this.currentIndex = position;
        this.pageList = pageList;
    }

    /**
     * 确保当前页已加载，否则依次加载下一页、上一页
     */
    public void preloadAdjacentPages() {
        // The local currentIndex hides the field with the same value.
        int currentIndex = getCurrentIndex();
        if (currentIndex == -1) {
            return;
        }
        if (currentIndex >= getPageCount()) {
            return;
        }

        // Requests at most one load per call, checking the current page, then the next one, then
        // the previous one. For example, if the current page has a thumbnail and the next one does
        // not, the next page is loaded and the previous page is not checked.
        Resource2<EpubPage> page = getPageAt(currentIndex);
        if (page != null && page.getData() != null && ensurePageLoaded(page.getData()))
            return;
        if (currentIndex + 1 < getPageCount()) {
            page = EpubPageController.this.getPageAt(currentIndex + 1);
            if (page.getData() != null && ensurePageLoaded(page.getData()))
                return;
        }
        if (currentIndex - 1 >= 0 && currentIndex - 1 < getPageCount()) {
            page = EpubPageController.this.getPageAt(currentIndex - 1);
            if (page.getData() != null)
                ensurePageLoaded(page.getData());
        }

    }

    /**
     * Clears and recycles the thumbnail of every page in the list, the current one included, then
     * redraws the current page and requests loads again through preloadAdjacentPages.
     */
    public void recycleUnusedPages() {
        if (isEmpty(pageList)) {
            return;
        }

        for (int i = 0; i < pageList.size(); i++) {
            Resource2<EpubPage> item = getPageAt(i);
            EpubPage page = item.getData();
            if (!ListUtils.isNull(page)) {
                Bitmap bitmap = page.getThumbnail();
                // The page loses its thumbnail reference before the bitmap is recycled, so no page
                // keeps a recycled bitmap; ensurePageLoaded treats such a page as needing a load.
                page.setThumbnail(null);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }

        refreshCurrentPageAndPreload();
    }


    /**
     * Returns true when a load was requested. A FILE page always triggers a file load, whatever
     * its thumbnail state; any other page is loaded only when its thumbnail is missing or
     * recycled.
     */
    private boolean ensurePageLoaded(EpubPage page) {
        if (page.getPageType() == EpubPage.PageType.FILE) {
            viewModel.loadFile(page.getFile());
            return true;
        } else if (page.getThumbnail() == null || page.getThumbnail().isRecycled()) {
            viewModel.loadPage(page);
            return true;
        }
        return false;
    }

    /**
     * Anti-aliasing smooths text edges, and bitmap filtering smooths scaled bitmaps.
     */
    private Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 渲染增强
        paint.setFilterBitmap(true);
        return paint;
    }

    /**
     * Fills the whole bitmap with the settings background color, covering whatever it held before,
     * which is why drawPage calls this first.
     */
    private void drawBackground(Bitmap backgroundImage) {
        Canvas canvas = new Canvas(backgroundImage);
        canvas.drawColor(viewModel.getReader().ensureSettings().getBackgroundColor());
    }

    /**
     * Draws the current thumbnail with the icon flag the caller passes, without checking the
     * bookmark list.
     */
    public void redrawWithBookmarkIcon(boolean showBookMarkIcon) {
        if (currentPage != null) {
            EpubPage page = currentPage.getData();
            if (page != null) {
                pageView.drawContentWithNextPage(page.getThumbnail(),showBookMarkIcon);
            }
        }
    }

    private void drawContent(Bitmap backgroundImage, Bitmap content) {
        Canvas canvas = new Canvas(backgroundImage);
        Paint paint = createPaint();
        // A recycled or null content bitmap is skipped, since Canvas refuses to draw a recycled
        // bitmap; the page then shows only the background and overlays.
        if (content != null && !content.isRecycled()) {
            canvas.drawBitmap(content, 0, 0, paint);
        }
    }

    @SuppressLint("DefaultLocale")
    private void drawPageNumber(Bitmap canvasBitmap) {
        if (canvasBitmap != null) {

            Canvas canvas = new Canvas(canvasBitmap);
            Paint paint = createPaint();
            // 显示模式 3 为夜间模式
            if (viewModel.getReader().ensureSettings().getDisplayMode() == 3) {
                paint.setColor(context.getResources().getColor(R.color.lib_reader_paging_night));
            } else {
                paint.setColor(context.getResources().getColor(R.color.lib_reader_paging));
            }
            paint.setTextSize(density * PAGE_INFO_TEXT_SIZE);
            String pageNumber = "";
            if (pageListener != null) {
                // While pagination runs, or while there are no pages, a percentage replaces the
                // page number; %.0f rounds, so progress 37.6 is shown as 38 and any value of 100
                // or more as 100%.
                if (!pageListener.isPaginationFinished() || isEmpty(pageList)) {
                    if (pageListener.getPaginationProgress() >= 100.00) {
                        pageNumber = "100%";
                    } else {
                        pageNumber = String.format("分页中" + "%.0f" + "%s", pageListener.getPaginationProgress(), "%");
                    }
                } else {
                    // After pagination the number is index + 1 over the list size, so index 4 of
                    // 10 reads 5/10. An index past the end is shown as the last page.
                    if ((currentIndex + 1) > pageList.size()) {
                        pageNumber = pageList.size() + "/" + pageList.size();
                    } else {
                        pageNumber = (currentIndex + 1) + "/" + pageList.size();
                    }
                }
            }

            float textWidth = paint.measureText(pageNumber);
            // The text is centred horizontally in the bounds: left 40, right 1040 and width 100
            // give x = 490. The baseline is 20 dp above the page bottom.
            canvas.drawText(pageNumber, ((float) pageRect.right - (float) pageRect.left - textWidth) / 2 + (float) pageRect.left, pageBottom - TEXT_BASELINE_OFFSET * density, paint);
        }
    }

    private void drawMarks(Bitmap backgroundImage) {
        Canvas canvas = new Canvas(backgroundImage);
        if (markDrawer != null) {
            if (!isEmpty(markList)) {
                for (PageMark mark : markList) {
                    markDrawer.draw(pageView, canvas, mark);
                }
            }
            // Highlight marks are always drawn; aggregated note markers only while notes are
            // shown.
            if (!isEmpty(openedShareNoteMarks) && CReader.get().isShowNote()) {
                for (PageMark mark : openedShareNoteMarks) {
                    markDrawer.draw(pageView, canvas, mark);
                }
            }
        }
    }


    /**
     * 依次绘制背景、内容、章节标题、标记、书签图标和页码
     */
    public void drawPage(Bitmap backgroundImage, Bitmap content, boolean showBookMark) {
        // Order matters: each layer is drawn over the previous one on the same bitmap, so the
        // background is painted first and the overlays after the content.
        drawBackground(backgroundImage);
        drawContent(backgroundImage, content);
        drawChapterTitle(backgroundImage);
        drawMarks(backgroundImage);
        drawBookmarkIcon(backgroundImage, showBookMark);
        drawPageNumber(backgroundImage);
        pageView.invalidate();
    }

    private void drawBookmarkIcon(Bitmap backgroundImage, boolean isBookMarked) {
        Canvas canvas = new Canvas(backgroundImage);
        if (isBookMarked) {
            Paint paint = createPaint();
            // The icon sits at the top edge, with its centre 10 dp left of the right bound. With
            // right 1040, density 2 and an icon 60 px wide, x = 1040 - 20 - 30 + 0.5 = 990.5.
            float bookmarkIconOffset = (float) bookmarkIcon.getWidth() / 2;
            canvas.drawBitmap(bookmarkIcon, (float) pageRect.right - BOOKMARK_ICON_MARGIN * density - bookmarkIconOffset + 0.5F, 0, paint);
        }
    }

    private void drawChapterTitle(Bitmap backgroundImage) {
        if (backgroundImage != null) {
            Canvas canvas = new Canvas(backgroundImage);
            Paint paint = createPaint();
            ReaderSettings settings = viewModel.getReader().ensureSettings();
            // 显示模式 3 为夜间模式
            if (settings.getDisplayMode() == 3) {
                paint.setColor(context.getResources().getColor(R.color.lib_reader_chapter_night));
            } else {
                paint.setColor(context.getResources().getColor(R.color.lib_reader_chapter));
            }
            paint.setTextSize(CHAPTER_TITLE_TEXT_SIZE * density);
            if (!TextUtils.isEmpty(getChapterTitle())) {
                // The title baseline is 20 dp above the top of the content bounds, in the header
                // area.
                canvas.drawText(getChapterTitle(), (float) pageRect.left, (float) pageRect.top - TEXT_BASELINE_OFFSET * density, paint);
            }
        }
    }

    /**
     * True when BookmarkHelper finds a matching entry for the page in the current bookmark list.
     */
    public boolean isBookMarked(EpubPage page) {
        return BookmarkHelper.getInstance().findMatchingMark(page, bookMarkList) != null;
    }

    /**
     * Uses the catalog entry title for the current page, and falls back to the book title when
     * there is no entry or its title is null. Requires currentPage to be non-null.
     */
    private String getChapterTitle() {
        EpubReaderState reader = viewModel.getReader();
        Catalog header = reader.getCatalog(currentPage.getData());
        String title = null;
        if (header != null) {
            title = header.title;
        }
        if (title == null) {
            title = reader.getBook().getTitle();
        }
        return title;
    }

    Resource2<EpubPage> getCurrentPage() {
        return currentPage;
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * The index is raised even when no entry is returned; nextPage checks hasNextPage first, so
     * the index stays in range there.
     */
    private Resource2<EpubPage> advanceToNextPage() {
        currentIndex += 1;

        if ((currentIndex + 1) <= pageList.size()) {
            if (!isEmpty(pageList)) {
                return pageList.get(currentIndex);
            }
        }
        return null;
    }

    protected Resource2<EpubPage> getPageAt(int index) {
        // Returns null for an empty list or an index outside 0..size-1, so with 10 pages index 10
        // gives null.
        if (!isEmpty(pageList) && (index >= 0 && index <= (pageList.size() - 1))) {
            return pageList.get(index);
        }
        return null;
    }

    public int getPageCount() {
        if (isEmpty(pageList)) {
            return 0;
        }
        return pageList.size();
    }

    public List<Resource2<EpubPage>> getPageList() {
        return pageList;
    }


    public int getDisplayPageNumber() {
        return currentIndex + 1; // 页号从1开始，索引位置从0开始
    }

    /**
     * 获取上一页
     */
    private Resource2<EpubPage> retreatToPreviousPage() {
        // Lowers the index before the bounds check, so it moves even when null is returned, for
        // example from 0 to -1.
        int target = currentIndex - 1;
        currentIndex = target;
        if (target >= 0 && !isEmpty(pageList)) {
            return pageList.get(target);
        }
        return null;
    }

    /**
     * With 10 pages, index 8 can advance and index 9 cannot.
     */
    boolean hasNextPage() {
        if (ListUtils.isEmpty(pageList)) {
            return false;
        }

        return (currentIndex + 1) < pageList.size();
    }

    public boolean hasPreviousPage() {
        // Checks only the index, not the list, so it is true for any index of 1 or more.
        return (currentIndex - 1) >= 0;
    }

    /**
     * Undoes the last turn by restoring the previous entry and reversing the index step recorded
     * in forward. It updates the view's page and the change listener but does not redraw the
     * bitmap.
     */
    public void revertToPreviousPage() {
        if (previousPage != null) {
            currentPage = previousPage;
            if (forward) {
                currentIndex--;
            } else {
                currentIndex++;
            }
            pageView.setEpubPage(previousPage.getData());
            pageChangeListener.onPageChanged(currentIndex);
        }
    }

    /**
     * Unlike refreshCurrentPageAndPreload, this draws only when the page has a thumbnail and
     * requests no loads.
     */
    void refreshCurrentPage() {
        currentPage = getPageAt(currentIndex);
        if (currentPage != null) {
            EpubPage page = currentPage.getData();
            pageView.setEpubPage(currentPage.getData());
            pageListener.onPageShown(currentPage.getData());
            if (page != null && page.getThumbnail() != null) {
                pageView.drawContentWithNextPage(page.getThumbnail(),
                        isBookMarked(currentPage.getData()));
            }
        }
    }

    /**
     * Draws even when the thumbnail is null, then lets preloadAdjacentPages request the missing
     * content; recycleUnusedPages depends on this after clearing all thumbnails.
     */
    private void refreshCurrentPageAndPreload() {
        currentPage = getPageAt(currentIndex);
        if (currentPage != null) {
            EpubPage page = currentPage.getData();
            pageView.setEpubPage(currentPage.getData());
            pageListener.onPageShown(currentPage.getData());
            if (page != null) {

                pageView.drawContentWithNextPage(page.getThumbnail(),
                        isBookMarked(currentPage.getData()));
            }
        }

        preloadAdjacentPages();
    }

    /**
     * Asks the view for the turn animation toward the target; a target equal to the current index
     * takes the else branch and plays prevPage.
     */
    void notifyScrollDirection(int target) {
        if (target > currentIndex) {
            pageView.nextPage();
        } else {
            pageView.prevPage();
        }
    }

    private Bookmark[] createBookmarkRange(PageInfo info) {
        // Both bookmarks take the page's fileId. For example, lines starting at content 4 offset 0
        // and ending at content 6 offset 12 give the range (4,0) to (6,12).
        if (info != null && info.textInfo != null && info.textInfo.lineArr.length > 0) {
            Bookmark[] range = new Bookmark[2];
            WordInfo firstWord = info.textInfo.lineArr[0].firstWordInfo();
            WordInfo lastWord = info.textInfo.lineArr[info.textInfo.lineArr.length - 1].lastWordInfo();
            Bookmark start = new Bookmark();
            start.contentId = firstWord.contentId;
            start.offset = firstWord.offset;
            start.fileId = info.textInfo.fileId;
            Bookmark end = new Bookmark();
            end.contentId = lastWord.contentId;
            end.offset = lastWord.offset;
            end.fileId = info.textInfo.fileId;
            range[0] = start;
            range[1] = end;
            return range;
        }
        return null;
    }

    /**
     * Returns a word on the page with the given offset and contentId, or null. The fileId is
     * compared against the page's own fileId, so a different file never matches any word.
     */
    private WordInfo findWordInfo(int fileId, int wordOffset, int contentId, EpubPage epubPage) {
        PageInfo pageInfo = epubPage.getPageInfo();
        WordInfo foundWordInfo = null;
        if (pageInfo != null && pageInfo.textInfo != null && pageInfo.textInfo.lineArr.length > 0) {
            for (TextLineInfo lineInfo : pageInfo.textInfo.lineArr) {
                for (WordInfo wordInfo : lineInfo.wordArr) {
                    if (fileId == pageInfo.textInfo.fileId && wordInfo.offset == wordOffset && wordInfo.contentId == contentId) {
                        foundWordInfo = wordInfo;
                        // The break leaves only the inner word loop; the scan then goes on with
                        // the next line.
                        break;
                    }
                }
            }
        }
        return foundWordInfo;
    }

    /**
     * Worked example: from (5,10) to (7,3) includes a mark at (6,99) and one at (7,3), but not one
     * at (5,9); both ends are inclusive.
     */
    private boolean isMarkInRange(PageMark mark, Bookmark fromBookmark, Bookmark toBookmark) {
        // A mark counts as inside the paragraph only when its position (contentId2, then offset2)
        // lies between the start and end bookmarks, compared as an ordered pair. The fileId is never
        // checked, so marks from another file with matching numbers also match.
        return (mark.getContentId2() > fromBookmark.contentId
                || (mark.getContentId2() == fromBookmark.contentId && mark.getOffset2() >= fromBookmark.offset))
                && (mark.getContentId2() < toBookmark.contentId
                || (mark.getContentId2() == toBookmark.contentId && mark.getOffset2() <= toBookmark.offset));
    }
}
