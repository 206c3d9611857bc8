package com.elnoren.reader.bookreader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.reader.view.BookView;
import com.gartetor.R;

/**
 * Base of the page-turn modes of the PDZ/PDF reader. It holds the view size, the scroller and the
 * previous, current and next pages of the loader, hands the view's touches to its gestures, and
 * moves the loader when a turn ends (pageDirection: 0 none, -1 previous, 1 next).
 */
public abstract class PageMode2 extends GestureDetector.SimpleOnGestureListener {
    public String tag = getClass().getSimpleName();
    public Context context;
    public BookView bookView;
    public BookPageLoader pageLoader;
    public NoteListener noteListener;
    public Handler handler;
    public Scroller scroller;
    public GestureDetector gestureDetector;
    public float pageWidth;
    public float pageHeight;
    /** Gap between neighbouring pages. */
    public float margin;
    public BookPageInfo previousPage;
    public BookPageInfo currentPage;
    public BookPageInfo nextPage;
    public int pageDirection = 0;
    /** -1 once the first-page hint is shown, 1 once the last-page hint is shown, 0 after a turn. */
    public int edgeState = 0;
    public boolean loading;
    public boolean scrolling;
    public boolean isFirstPage;
    public boolean isLastPage;
    public boolean canScale;
    /** Set when the touch that went down stopped a running scroll, so its tap turns no page. */
    public boolean tapSuppressed;
    public int backgroundColor = Color.WHITE;
    public int blankPageColor = Color.LTGRAY;

    public void attachView(BookView v) {
        bookView = v;
        context = v.getContext();
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, this);
        margin = DimensionUtils.dpToPx(context, 10);
    }

    public void setSize(int w, int h) {
        pageWidth = w;
        pageHeight = h;
    }

    public void setPageLoader(BookPageLoader loader) {
        pageLoader = loader;
        if (loader != null) {
            loader.setPageMode(this);
        }
    }

    public void setNoteListener(NoteListener listener) {
        noteListener = listener;
    }

    public void setBlankPageColor(int color) {
        blankPageColor = color;
    }

    public abstract void drawContent(Canvas canvas);

    public abstract void updateScroll();

    public void drawPage(Canvas canvas) {
        drawContent(canvas);
    }

    /** A step of the scroller: the content follows it until it ends. */
    public void computeScroll() {
        if (scroller == null) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            scrolling = true;
            updateScroll();
            bookView.postInvalidate();
        } else if (scrolling) {
            resetScrollState();
        }
    }

    public void resetScrollState() {
        scrolling = false;
    }

    public void stopScroll() {
        tapSuppressed = !scroller.isFinished();
        scroller.forceFinished(true);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        stopScroll();
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return tapSuppressed;
    }

    /** Tells the loader the current page moved by pageDirection. */
    public void finishPageTurn() {
        if (pageDirection != 0) {
            pageLoader.moveCurrentPage(pageDirection);
            pageDirection = 0;
            edgeState = 0;
        }
    }

    /** Takes the three pages around the loader's current page. */
    public void loadCurrentPage() {
        previousPage = pageLoader.getPreviousBookPageInfo();
        currentPage = pageLoader.getCurrentBookPageInfo();
        nextPage = pageLoader.getNextBookPageInfo();
        isFirstPage = pageLoader.isFirstPage();
        isLastPage = pageLoader.isLastPage();
    }

    public void loadPages(boolean mayLoadOnUI) {
        loadCurrentPage();
    }

    /** Decodes the page's bitmap now when that may be done on the UI thread and it has none. */
    public void loadPageBitmap(BookPageInfo page, boolean mayLoadOnUI) {
        if (page != null && mayLoadOnUI && !page.isClean()
                && (page.bitmap == null || page.bitmap.isRecycled())) {
            page.bitmap = null;
            page.loadBitmap();
        }
    }

    public void onPageChanged() {
        pageDirection = 0;
        edgeState = 0;
    }

    public void onPageDetached() {
        edgeState = 0;
    }

    /** The loader began a pass (on the UI thread). */
    public void startLoading() {
        loading = true;
        bookView.postInvalidate();
    }

    /** The loader ended a pass (on its own thread): the pages are taken again on the UI thread. */
    public void onLoadFinish(final boolean redraw) {
        bookView.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loadPages(redraw);
                bookView.invalidate();
            }
        });
    }

    public void showFirstPageHint() {
        CxToast.makeText(context, R.string.already_first_page).show();
    }

    public void showLastPageHint() {
        CxToast.makeText(context, R.string.already_last_page).show();
    }
}
