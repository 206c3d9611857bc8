/*
 * Shows one book on the shelf as a swipeable row whose front layer, holding the cover, title,
 * author, read progress and download indicators, slides left over a back layer, driven by a
 * ViewDragHelper. bindBook fills the views from a Book, or switches to an add-button placeholder
 * when the book's ssid equals BookShelfFragment.DEFAULT_CODE. Download callbacks update progress,
 * totalLength and book.completed, then post MSG_* codes to a ProgressHandler, which redraws the
 * indicators on its looper thread. Taps are routed by book_source and the completed flag (0 start,
 * 1 open, 2 resume) to the event adapter or BookshelfManager. onFinishInflate must run before any
 * binding, because it looks up every child view the other methods use.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnoren.bookshelf.dao.WidgetShelfDao;
import com.elnoren.bookshelf.view.RoundProgressBar;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.dao.BookDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadListener;
import com.elnoren.download.error.FileAlreadyExistException;
import com.gartetor.R;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.util4.CommonUtils2;
import app.shelf.BookCoverDrawable;
import app.book.BookUtils;
import app.book.BookPathUtils;
import app.booksource.BookSourceManager;

@NBSInstrumented
public class BookView extends FrameLayout implements View.OnLongClickListener, View.OnClickListener, DownloadListener, BookViewListeners.DownloadStateListener {

    /**
     * Message codes for the handler. Each value is a `what` that ProgressHandler switches on;
     * MSG_COVER_READY carries the book file as obj, and MSG_ERROR carries the Throwable.
     */
    public static final int MSG_RESET = 0;

    public static final int MSG_PROGRESS = 1;

    public static final int MSG_COMPLETE = 2;

    public static final int MSG_PAUSED = 3;

    public static final int MSG_DOWNLOADING = 4;

    public static final int MSG_COVER_READY = 5;

    public static final int MSG_WAITING = 6;

    public static final int MSG_ERROR = 7;

    public static final int MSG_PROGRESS_UPDATE = 8;

    public Context context = null;

    public Book book;

    /**
     * Download percent, computed as existing bytes × 100 / total by confirmDownload and onProgress
     * and read by ProgressHandler when it redraws; it is 0 when the total is 0.
     */
    public int progress = 0;

    /**
     * Two decimals with grouping, so 1.5 formats as 1.50 and 1234.5 as 1,234.50; the instance is
     * static and shared by every BookView.
     */
    public static final DecimalFormat sizeFormat = new DecimalFormat("#,##0.00");

    /**
     * Total byte count from the latest confirmDownload or onProgress call.
     */
    public long totalLength;

    /**
     * Painted into coverView; its highlighted, selected and downloading flags are toggled by
     * touch, edit mode and the handler.
     */
    public BookCoverDrawable coverDrawable;

    public TextView loadSizeView;

    public ImageView loadStateView;

    public LinearLayout loadingInfoLayout;

    public RoundProgressBar progressBar;

    public LinearLayout contentLayout;

    public ImageView addButton;

    public ImageView coverView;

    public TextView nameView;
    public TextView authorView;
    public View splitLine;

    public TextView coverNameView;

    public TextView readProgressView;

    public TextView downloadTimeView;

    public ImageView selectedView;

    public ImageView deleter;

    /**
     * Backs the override of isInEditMode below, so calls to isInEditMode here report the shelf's
     * edit state, not the framework's layout-preview flag.
     */
    public boolean editMode = false;

    public LayoutInflater inflater;

    public BookViewListeners.BookEventListener eventAdapter;

    public BookViewListeners.LongClickListener longClickListener;

    public BookDao bookDao;

    public View dividerLine;

    /**
     * Assigned from child 1 in onFinishInflate; this is the layer the user drags.
     */
    public View frontLayer;

    /**
     * Assigned from child 0 in onFinishInflate; it sits just right of the front layer and is
     * revealed as the front slides left.
     */
    public View backLayer;

    /**
     * Measured in onSizeChanged and used as the swipe range: the front layer's left edge stays
     * between 0 (closed) and -backWidth (open).
     */
    public int backWidth;

    public int viewWidth;

    public int viewHeight;

    public ViewDragHelper dragHelper;

    public SwipeListener swipeListener;
    /**
     * Read by tryCaptureView; when false the drag helper captures no child, so the row cannot be
     * swiped.
     */
    public boolean canSlide = true;

    /**
     * Touch-down coordinates, kept so ACTION_UP can tell a tap from a drag.
     */
    public int downX;

    public int downY;

    /**
     * Exponent for the delay before a resume broadcast: the delay is 2^exponent × 500 ms, the
     * exponent grows by one per scheduled resume, and it is reset once 2^exponent exceeds 64.
     */
    public int backoffExponent = 0;

    /**
     * Counts resume broadcasts sent by scheduleResumeBroadcast.
     */
    public int resumeCount = 0;

    public final String TAG = BookView.class.getSimpleName();
    public boolean adjustBookCover = false;

    /**
     * GONE for the placeholder and VISIBLE for a real book, set in bindBook; MSG_COMPLETE applies
     * it to nameView.
     */
    public int coverVisibility;


    /**
     * Looks up a drawable resource id by its name in this app's package; Resources.getIdentifier
     * returns 0 when no such drawable exists.
     */
    public static final int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public BookView(Context context) {
        this(context, null);
    }

    public BookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Java runs instance field initializers, including handler and dragCallback, after super() and
     * before these lines, so ViewDragHelper.create receives the callback that is already built.
     */
    public BookView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        coverDrawable = new BookCoverDrawable(this.context);
        dragHelper = ViewDragHelper.create(this, dragCallback);
    }

    /**
     * Created with Handler's no-argument constructor, so messages are delivered on the looper of
     * the thread that constructs the view. Download callbacks post here instead of touching views
     * directly.
     */
    public Handler handler = new ProgressHandler(this);

    public enum Status {
        Close, Open, Swiping
    }

    /**
     * Cached state that dispatchStatusChange compares against the freshly computed one to detect
     * transitions.
     */
    public Status status = Status.Close;

    public ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Either layer can be captured whenever sliding is enabled; the pointer id is not
            // checked.
            return canSlide;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A positive range lets the helper treat a horizontal move past touch slop as a drag
            // of the child; when backWidth is 0, no horizontal drag starts.
            return backWidth;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Snap decision on release, with backWidth 200: a still release (xvel 0) at left -150
            // opens and at -50 closes; any leftward fling opens, and any rightward fling closes
            // whatever the position.
            if (xvel == 0 && frontLayer.getLeft() < -backWidth * 0.5f) {
                open();
            } else if (xvel < 0) {
                open();
            } else {
                close();
            }
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Front left is held in [-backWidth, 0] and back left in [viewWidth - backWidth,
            // viewWidth]; with viewWidth 1080 and backWidth 200 these are [-200, 0] and [880,
            // 1080], so the two layers can never separate or overshoot.
            if (child == frontLayer) {
                if (left < -backWidth) return -backWidth;
                else if (left > 0) return 0;
            } else if (child == backLayer) {
                if (left < viewWidth - backWidth) return viewWidth - backWidth;
                else if (left > viewWidth) return viewWidth;
            }

            return left;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {

            // Moves the other layer by the same dx so the layers stay edge to edge whichever one
            // is being dragged.
            if (changedView == frontLayer) {
                backLayer.layout(backLayer.getLeft() + dx, backLayer.getTop(), backLayer.getRight() + dx, backLayer.getBottom());
            } else if (changedView == backLayer) {
                frontLayer.offsetLeftAndRight(dx);
            }

            // Every move recomputes status, which notifies the swipe listener only on transitions.
            dispatchStatusChange();
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
        }
    };

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Depends on child order in the layout: index 0 must be the back layer and index 1 the
        // front.
        backLayer = getChildAt(0);
        frontLayer = getChildAt(1);
        contentLayout = (LinearLayout) findViewById(R.id.bookViewLayout);
        addButton = (ImageView) findViewById(R.id.booK_add);
        coverView = (ImageView) findViewById(R.id.book_cover);
        nameView = (TextView) findViewById(R.id.book_name);
        authorView = (TextView) findViewById(R.id.tv_author);
        splitLine = findViewById(R.id.split_line);
        coverNameView = (TextView) findViewById(R.id.book_name_on_cover);
        readProgressView = (TextView) findViewById(R.id.book_read_progress);
        downloadTimeView = (TextView) findViewById(R.id.book_download_time);
        selectedView = (ImageView) findViewById(R.id.edit_selected);
        deleter = (ImageView) findViewById(R.id.deleter);
        loadStateView = (ImageView) findViewById(R.id.load_state);
        loadSizeView = (TextView) findViewById(R.id.load_size);
        loadingInfoLayout = (LinearLayout) findViewById(R.id.loading_info_layout);
        // Tags the deleter with this view's parent, so click handlers on the deleter can find the
        // containing view.
        if (deleter != null) {
            deleter.setTag((BookView) getParent());
        }

        //ProgressBar
        progressBar = (RoundProgressBar) findViewById(R.id.book_progressbar);

        // Initial download UI shows the pause icon with the round bar hidden; loadStateView is
        // used without a check here, so it must exist whenever the progress bar does.
        if (progressBar != null) {
            loadStateView.setImageResource(R.drawable.ic_book_shlef_progress_pause);
            loadStateView.setVisibility(VISIBLE);
            progressBar.setVisibility(INVISIBLE);
        }

        // loadSizeView and contentLayout are dereferenced with no null check, so the inflated
        // layout must contain both.
        loadSizeView.setVisibility(View.INVISIBLE);
        dividerLine = findViewById(R.id.divider_line);
        // Taps on the content area go to handleClick, wrapped in the instrumentation enter and
        // exit hooks.
        contentLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                handleClick(v);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The long click is always reported as consumed, whether or not a listener is set, so no
        // normal click follows it.
        contentLayout.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                if (longClickListener != null) {
                    longClickListener.onBookLongClicked(BookView.this);
                }
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }
        });


    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The adapter is optional here, unlike in setBookSelected and handleClick, which call it
        // without a check.
        if (eventAdapter != null)
            eventAdapter.onBookViewAttached(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (eventAdapter != null)
            eventAdapter.onBookViewDetached(this);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached for the drag clamps, the release threshold and layoutChildren; backWidth comes
        // from the back layer's own measured width.
        backWidth = backLayer.getMeasuredWidth();
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Hands the gesture to the drag helper once it detects a drag, which takes events away
        // from child click handling.
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event, so this view keeps the whole gesture once it receives the
        // DOWN.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Highlights the cover while pressed, except in edit mode, where setInEditMode
                // controls the highlight.
                if (!isInEditMode())
                    coverDrawable.setHighlighted(true);
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:

                if (!isInEditMode())
                    coverDrawable.setHighlighted(false);

                // a tap that barely moved is consumed without passing it to the drag helper
                if (Math.abs(event.getX() - downX) < 5 && Math.abs(event.getY() - downY) < 5) {
                    // The helper saw the DOWN but not this UP; the stored coordinates are zeroed
                    // before the early return.
                    downX = 0;
                    downY = 0;

                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:

                if (!isInEditMode())
                    coverDrawable.setHighlighted(false);

                break;
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // continueSettling stays true while a settle animation runs, and each frame schedules
        // another redraw so computeScroll is called again until the slide ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
            this.postInvalidate();
        }
    }

    /**
     * Waits on a new background thread, then sends a local broadcast asking for this book's
     * download to resume. The delay grows per call: 500 ms, 1 s, 2 s up to 64 s. When it reaches
     * 128 s, the exponent resets to 0 and then increments to 1, but that call still sleeps the 128
     * s already computed.
     */
    public void scheduleResumeBroadcast(final Book book) {
        Thread thread = new Thread() {

            @Override
            public void run() {
                try {
                    int delta = 1 << getBackoffExponent(BookView.this);
                    if (delta > 64) {
                        setBackoffExponent(BookView.this, 0);
                    }
                    incrementBackoff(BookView.this);
                    // An interrupt cuts the wait short but the broadcast is still sent.
                    Thread.sleep(delta * 500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //启动恢复下载广播
                Intent intent = new Intent("com.gartetor.bookshelf.BookShelf.ResumeDownloadBroadcastReceiver");
                intent.putExtra("bookId", book.getSsid());
                // LocalBroadcastManager delivers only inside this process, to receivers registered
                // for this action string; the book id travels in the "bookId" extra.
                LocalBroadcastManager.getInstance(getAppContext(BookView.this)).sendBroadcast(intent);

                getAndIncrementResumeCount(BookView.this);
            }

        };
        thread.start();
    }

    /**
     * The static accessors below read and write this view's fields for ProgressHandler and the
     * resume thread.
     */
    public static int getBackoffExponent(BookView bookView) {
        return bookView.backoffExponent;
    }

    public static int setBackoffExponent(BookView bookView, int backoffExponent) {
        bookView.backoffExponent = backoffExponent;
        return backoffExponent;
    }

    public static int incrementBackoff(BookView bookView) {
        return ++bookView.backoffExponent;
    }

    public static Context getAppContext(BookView bookView) {
        return bookView.context;
    }

    public static int getAndIncrementResumeCount(BookView bookView) {
        return bookView.resumeCount++;
    }

    public static LinearLayout getLoadingInfoLayout(BookView bookView) {
        return bookView.loadingInfoLayout;
    }

    /**
     * Divides by 1024 until the value drops below 1024, capping at T: 1536 becomes 1.5 at index 1,
     * giving "1.50K"; 500 gives "500.00B".
     */
    public String formatByteSize(int btyes) {
        String[] units = new String[]{"B", "K", "M", "G", "T"};

        float size = btyes;
        int index = 0;
        for (; index < 4; index++) {
            if (size < 1024) break;
            size = size / 1024;
        }

        return sizeFormat.format(size) + units[index];
    }

    /**
     * Whole units and one truncated decimal digit: 1,572,864 bytes gives mb 1 and remainder
     * 524,288 × 10 / 1,048,576 = 5, so "1.5M"; 1,536 gives "1.5k"; 800 gives "800b".
     */
    public String formatFileSize(long bytes) {
        long kb = bytes / 1024;
        if (kb > 0) {
            long mb = bytes / (1024 * 1024);
            if (mb > 0) {
                // one decimal digit, truncated
                return mb + "." + bytes % (1024 * 1024) * 10 / (1024 * 1024) + "M";
            }
            return kb + "." + bytes % 1024 * 10 / 1024 + "k";
        }
        return bytes + "b";
    }

    /**
     * Only the existing byte count is formatted; book and totalBytes do not affect the text.
     */
    public String getLoadSizeText(Book book, int exsitBytes, int totalBytes) {
        return formatByteSize(exsitBytes);
    }

    public void onPositionSet(int position) {

    }

    /**
     * Assumes coverView sits in a RelativeLayout, since the cast throws ClassCastException for any
     * other parameter type.
     */
    public final void setCoverSize(int bookWidth, int bookHeight) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
        lp.height = bookHeight;
        lp.width = bookWidth;
        coverView.requestLayout();
    }

    /**
     * Keeps the bitmap's aspect ratio at the fixed grid item width: a 300×450 bitmap with a width
     * of 200 px gives a height of 450 × 200 / 300 = 300. A bitmap of width 0 throws
     * ArithmeticException.
     */
    public final void resizeCoverToBitmap(Bitmap bitmap) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        int w = getContext().getResources().getDimensionPixelSize(R.dimen.grid_item_width);
        int h = (height * w) / width;
        setCoverSize(w, h);
    }

    public static int getProgress(BookView bookView) {
        return bookView.progress;
    }

    public static RoundProgressBar getProgressBar(BookView bookView) {
        return bookView.progressBar;
    }

    public static TextView getLoadSizeView(BookView bookView) {
        return bookView.loadSizeView;
    }

    public static ImageView getLoadStateView(BookView bookView) {
        return bookView.loadStateView;
    }


    public static Book getBookData(BookView bookView) {
        return bookView.book;
    }

    public static int getCoverVisibility(BookView bookView) {
        return bookView.coverVisibility;
    }

    public static Handler getUiHandler(BookView bookView) {
        return bookView.handler;
    }


    /**
     * Needs a bound book, since it dereferences book without a check.
     */
    public boolean isPlaceholderBook() {
        return book.getSsid().equals(BookShelfFragment.DEFAULT_CODE);
    }

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    public void setBookDao(BookDao dao) {
        bookDao = dao;
    }

    /**
     * Notifies eventAdapter on every call, so the adapter must be set before selection or leaving
     * edit mode.
     */
    public void setBookSelected(boolean selected) {
        selectedView.setSelected(selected);
        eventAdapter.onBookSelectChanged(book, selected);
    }

    /**
     * Selection state lives in selectedView's selected flag, not in this view's own.
     */
    @Override
    public boolean isSelected() {
        return selectedView.isSelected();
    }

    /**
     * The placeholder branch fills the whole cell with the add button, clears the cover image,
     * hides the text views and returns early. It leaves coverVisibility GONE, so a later
     * MSG_COMPLETE also hides nameView.
     */
    public void bindBook(Book book, Bitmap defBitmap, Bitmap processBitmap) {
        if (book.getSsid().equals(BookShelfFragment.DEFAULT_CODE)) {
            coverVisibility = GONE;
            coverView.setBackgroundResource(android.R.color.transparent);
            setCoverSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            coverDrawable.setCover(null);
            coverView.setImageDrawable(coverDrawable);
            addButton.setVisibility(VISIBLE);
            nameView.setVisibility(INVISIBLE);
            coverNameView.setVisibility(INVISIBLE);
            readProgressView.setVisibility(INVISIBLE);
            downloadTimeView.setVisibility(GONE);
            return;
        }
        String bookName = book.getTitleWithoutExt();
        nameView.setText(bookName);

        String authorName = book.getAuthor();
        authorView.setText(authorName);
        if (CommonUtils2.isBlank(authorName)) {
            authorView.setVisibility(GONE);
            splitLine.setVisibility(GONE);
        } else {
            authorView.setVisibility(VISIBLE);
            splitLine.setVisibility(VISIBLE);
        }

        // Cover source order: remote URL from book.cover, then the local cover file, then a
        // bundled default with the title drawn on top.
        String coverUrl = book.cover;
        if (!StringUtils3.isEmpty(coverUrl)) {
            ImageLoader2.loadImage(context, coverUrl, coverView);
            coverNameView.setVisibility(GONE);
        } else {
            File coverFile = BookUtils.getBookCoverFile(getContext(), book);
            if (coverFile != null && coverFile.exists()) {
                ImageLoader2.loadImage(context, Uri.fromFile(coverFile).toString(), coverView);
                coverNameView.setVisibility(GONE);
            } else {
                String[] covers = context.getResources().getStringArray(R.array.default_book_covers);
                // The default cover is picked from the book's hash, so the same book object maps
                // to the same entry: a hash of 17 with 5 covers picks index 2.
                String coverString = covers[Math.abs(book.hashCode()) % covers.length];
                int drawableId = getDrawableId(context, coverString);
                Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), drawableId);
                coverView.setImageBitmap(bitmap);
                coverNameView.setText(bookName);
                coverNameView.setVisibility(VISIBLE);
            }
        }
        readProgressView.setVisibility(View.VISIBLE);
        coverVisibility = VISIBLE;
        addButton.setVisibility(View.INVISIBLE);
        nameView.setVisibility(VISIBLE);
        setBookDownloadTime(book.downloadTime);
        invalidate();
    }

    /**
     * A negative percent means "look it up": the saved record's startPage and pageNum are read
     * from bookDao. Zero shows the not-read text, and a positive value is rounded up, so 12.1
     * shows 13%.
     */
    public void updateProgressText(Book book, float percent) {
        if (book.ssid.equals(BookShelfFragment.DEFAULT_CODE)) {
            return;
        }
        if (percent < 0) {
            // bookDao must be set for this path; if no record is saved, the text is left
            // unchanged.
            Book savedBook = bookDao.get(book.ssid, SqliteBookDao.BOOK_INFO_MAPPER);
            if (savedBook != null) {
                int readPage = savedBook.startPage;
                int totalPage = savedBook.pageNum;
                if (readPage > 0) {
                    if (totalPage > 0 && totalPage >= readPage) {
                        if (totalPage == readPage) {
                            readProgressView.setText("已读100%");
                        }
                        // Percent of pages read: 3 of 400 is 0.75, which is shown as 1%, and 150
                        // of 400 is 37.5, which HALF_UP rounds to 38%.
                        double per = ((double) readPage) / totalPage * 100;
                        if (per < 1) {
                            readProgressView.setText("已读1%");
                        } else {
                            readProgressView.setText("已读" +
                                    new BigDecimal(per).setScale(0, BigDecimal.ROUND_HALF_UP) + "%");
                        }
                    } else {
                        readProgressView.setText(R.string.not_read);
                    }
                } else {
                    readProgressView.setText(R.string.not_read);
                }
            }
        } else if (percent == 0) {
            readProgressView.setText(R.string.not_read);
        } else {
            readProgressView.setText("已读" + (int) Math.ceil(percent) + "%");
        }

    }

    /**
     * Only the data is cleared; the views keep showing the previous book until the next bindBook.
     */
    public void clearBook() {
        book = null;
        progress = 0;
    }

    /**
     * Formats a positive epoch-millisecond time as MM-dd HH:mm in the default time zone and
     * locale; a time of 0 or less leaves the text unchanged.
     */
    private void setBookDownloadTime(long downloadTime) {
        if (downloadTime <= 0) {
            downloadTimeView.setVisibility(GONE);
            return;
        }
        downloadTimeView.setVisibility(GONE);
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

        String timeStr = sdf.format(new Date(downloadTime));
        downloadTimeView.setText(timeStr);
    }

    public static void updateDownloadTime(BookView bookView, long downloadTime) {
        bookView.setBookDownloadTime(downloadTime);
    }

    public boolean isOpen() {
        return status == Status.Open;
    }

    /**
     * Animated: the front layer slides to -backWidth, and computeScroll drives the frames.
     */
    public void open() {
        openWithAnimation(true);
    }

    public void close() {
        closeWithAnimation(true);
    }

    /**
     * The animated path relies on smoothSlideViewTo returning true while motion remains, and on
     * computeScroll continuing it; the direct path lays both layers out at once.
     */
    public void closeWithAnimation(boolean animation) {
        if (animation) {
            if (dragHelper.smoothSlideViewTo(frontLayer, 0, 0)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            layoutChildren(false);
        }
    }

    public void openWithAnimation(boolean animation) {
        int left = -backWidth;
        if (animation) {
            if (dragHelper.smoothSlideViewTo(frontLayer, left, 0)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            // Without animation, both layers are laid out directly in the open position.
            layoutChildren(true);
        }
    }

    /**
     * Places both layers for the given state, then recomputes status. With viewWidth 1080 and
     * backWidth 200, open gives front [-200, 880] and back [880, 1080]; closed gives front [0,
     * 1080] and back [1080, 1280], fully off-screen.
     */
    public final void layoutChildren(boolean isOpen) {
        Rect frontRect = computeFrontRect(isOpen);
        frontLayer.layout(frontRect.left, frontRect.top, frontRect.right, frontRect.bottom);
        Rect backRect = computeBackRect(frontRect);
        backLayer.layout(backRect.left, backRect.top, backRect.right, backRect.bottom);
        // Keeps the front layer drawn over the back layer, so the front covers it wherever they
        // overlap.
        bringChildToFront(frontLayer);
        dispatchStatusChange();
    }

    public final Rect computeFrontRect(boolean isOpen) {
        int left = 0;
        if (isOpen) {
            left = -backWidth;
        }
        return new Rect(left, 0, left + viewWidth, 0 + viewHeight);
    }

    public final Rect computeBackRect(Rect frontRect) {
        int right = frontRect.right;
        return new Rect(right, 0, right + backWidth, 0 + viewHeight);
    }

    /**
     * Derived only from the front layer's left edge: 0 means Close, -backWidth means Open, and
     * anything between means Swiping. When backWidth is 0, both match, and Close wins.
     */
    public final Status computeStatus() {
        int left = frontLayer.getLeft();
        if (left == 0) {
            return Status.Close;
        } else if (left == -backWidth) {
            return Status.Open;
        }

        return Status.Swiping;
    }

    /**
     * Fires at most one callback per state change and none while status stays the same. Entering
     * Swiping reports which end it left, and status is still updated when no listener is set.
     */
    public void dispatchStatusChange() {
        Status old = status;
        status = computeStatus();
        if (old != status) {
            if (swipeListener == null) {
                return;
            }

            if (status == Status.Open) {
                swipeListener.onOpened(this);
            } else if (status == Status.Close) {
                swipeListener.onClosed(this);
            } else if (status == Status.Swiping) {
                if (old == Status.Close) {
                    swipeListener.onSwipeFromClosed(this);
                } else if (old == Status.Open) {
                    swipeListener.onSwipeFromOpen(this);
                }
            }
        }
    }

    public View getCoverView() {
        return coverView;
    }

    /**
     * The row itself hosts the download progress layout named by getProcessLayoutId.
     */
    public ViewGroup getProcessContainer() {
        return this;
    }

    public int getProcessLayoutId() {
        return R.layout.book_dl_process;
    }

    public View getDividerLine() {
        return dividerLine;
    }

    /**
     * Receives swipe transitions from dispatchStatusChange, called during drags and layout passes.
     */
    public interface SwipeListener {
        public void onClosed(BookView bookView);

        public void onSwipeFromClosed(BookView bookView);

        public void onOpened(BookView bookView);

        public void onSwipeFromOpen(BookView bookView);

    }

    public SwipeListener getOnSwipeListener() {
        return swipeListener;
    }

    public void setOnSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    /**
     * Ignores taps with no book. In edit mode a tap toggles selection, except on the placeholder,
     * and outside edit mode a placeholder tap does nothing. Otherwise, book_source and completed
     * choose the action: completed 1 opens or shares, 2 resumes the download, and 0 starts it; any
     * other completed value does nothing.
     */
    public void handleClick(View v) {
        if (book == null) {
            return;
        }

        if (isInEditMode()) {
            if (!isPlaceholderBook()) {
                toggleSelected();
            }
            return;
        } else if (isPlaceholderBook()) {
            return;
        }

        // For source 12, a finished book is reloaded from the database with BOOK_INFO_MAPPER and
        // shared, and nothing happens if no record is found.
        if (book.book_source == 12) {
            if (book.completed == 1) {
                Book book = bookDao.get(this.book.ssid, SqliteBookDao.BOOK_INFO_MAPPER);
                if (book != null) {
                    BookshelfManager.getInstance().shareBook(context, book);
                }
            } else {
                if (book.completed == 2) {
                    eventAdapter.onBookResumeDownload(book.ssid, BookView.this);
                } else if (book.completed == 0) {
                    eventAdapter.onBookStartDownload(book.ssid, BookView.this);
                }
            }
        } else if (book.book_source == 13) {
            if (book.completed == 1) {
                Book book = bookDao.get(this.book.ssid, SqliteBookDao.BOOK_INFO_MAPPER);
                if (book != null) {
                    BookshelfManager.getInstance().onBookOpened(context, book);
                }
            } else {
                if (book.completed == 2) {
                    eventAdapter.onBookResumeDownload(book.ssid, BookView.this);
                } else if (book.completed == 0) {
                    eventAdapter.onBookStartDownload(book.ssid, BookView.this);
                }
            }
        } else {
            // Every other source lets the event adapter open the book by id.
            if (book.completed == 1) {
                eventAdapter.onBookOpen(book.ssid, BookView.this);
            } else if (book.completed == 2) {
                eventAdapter.onBookResumeDownload(book.ssid, BookView.this);
            } else if (book.completed == 0) {
                eventAdapter.onBookStartDownload(book.ssid, BookView.this);
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Runs layoutChildren after the normal layout, so an open row stays open across relayouts.
        super.onLayout(changed, l, t, r, b);
        // Each layout pass puts both layers back in the position of the current open state.
        layoutChildren(isOpen());
    }

    public void setEventAdapter(BookViewListeners.BookEventListener listener) {
        eventAdapter = listener;
    }

    public boolean isAdjustBookCover() {
        return adjustBookCover;
    }

    public void setAdjustBookCover(boolean adjustBookCover) {
        this.adjustBookCover = adjustBookCover;
    }


    /**
     * Entering edit mode highlights the cover and shows the selection mark, and hides the state
     * icon while download info is showing. Leaving it restores the icon and clears the selection.
     * The placeholder becomes invisible during edit mode. The book must be bound first.
     */
    public void setInEditMode(boolean inEditMode) {
        editMode = inEditMode;
        if (inEditMode && !isPlaceholderBook()) {
            coverDrawable.setHighlighted(true);
            selectedView.setVisibility(View.VISIBLE);
            if (loadingInfoLayout.getVisibility() == View.VISIBLE) {
                loadStateView.setVisibility(View.INVISIBLE);
            }
        } else {
            coverDrawable.setHighlighted(false);
            selectedView.setVisibility(View.GONE);
            loadStateView.setVisibility(VISIBLE);
        }

        // The check reads the editMode field, which this method has just set from the argument.
        if (editMode && isPlaceholderBook()) {
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);
        }

        // Clearing the selection on exit also reports it to eventAdapter through setBookSelected.
        if (!inEditMode) {
            setBookSelected(inEditMode);
        }

    }

    public void toggleSelected() {
        setBookSelected(!isSelected());
    }

    @Override
    public boolean isInEditMode() {
        return editMode;
    }

    public void setOnBookViewLongClickListener(BookViewListeners.LongClickListener listener) {
        longClickListener = listener;
    }

    public ImageView getDeleter() {
        return deleter;
    }

    public void setDeleter(ImageView deleter) {
        this.deleter = deleter;
    }

    /**
     * Same routing as the content-area click listener, for callers that register this view as its
     * own click listener.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        handleClick(v);
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Returns false, so the event is not consumed, for the placeholder or in edit mode. Each
     * return path calls the exit hook first, so the enter and exit hooks stay paired.
     */
    @Override
    public boolean onLongClick(View v) {
        NBSActionInstrumentation.onLongClickEventEnter(v, this);
        if (book.ssid.equals(BookShelfFragment.DEFAULT_CODE)) {
            NBSActionInstrumentation.onLongClickEventExit();
            return false;
        }

        if (isInEditMode()) {
            NBSActionInstrumentation.onLongClickEventExit();
            return false;
        }
        eventAdapter.onBookLongClick();
        NBSActionInstrumentation.onLongClickEventExit();
        return true;
    }


    /**
     * Posts the book's file path to the handler as the message object.
     */
    @Override
    public void onCoverReady() {
        handler.obtainMessage(MSG_COVER_READY, BookPathUtils.getBookFile(getContext(), book)).sendToTarget();
    }

    @Override
    public void onPrepare(String bookId) {

    }

    /**
     * Records the totals and derives the percent: 250 of 1000 bytes gives 25. Returning false is
     * the result reported back to the download caller.
     */
    @Override
    public boolean confirmDownload(String downladId, Context context, long exsitLength, long totalLength) {
        this.totalLength = totalLength;
        progress = totalLength == 0 ? 0 : (int) ((exsitLength * 100d) / totalLength);
        // On mobile data with BookSourceManager.downloadMode 1, a book not actively downloading shows as
        // paused instead of showing progress.
        if (CommonUtils2.isMobileConnected(this.context) && BookSourceManager.downloadMode == 1 &&
                !BookSourceManager.getInstance().isDownloading(downladId)) {
            handler.sendEmptyMessage(MSG_PAUSED);
        } else {
            handler.sendEmptyMessage(MSG_PROGRESS_UPDATE);
        }
        return false;
    }

    @Override
    public void onWait(String bookId) {
        handler.sendEmptyMessage(MSG_WAITING);
    }

    @Override
    public void onStart(String bookId) {
        // Marks the book as not finished before the handler shows the progress bar and starts the
        // downloading animation.
        book.completed = 0;
        handler.sendEmptyMessage(MSG_RESET);
    }

    @Override
    public void onProgress(String bookId, long exsitLength, long totalLength, long speed) {
        // The listener may receive events for other downloads, so events for other ids are
        // dropped.
        if (!bookId.equals(book.ssid)) {
            return;
        }
        this.totalLength = totalLength;
        // The multiply runs in long before the float divide: 333 of 1000 bytes gives 33.3, which
        // is truncated to 33.
        progress = totalLength == 0 ? 0 : (int) ((float) (exsitLength * 100) / totalLength);
        handler.sendEmptyMessage(MSG_PROGRESS);
    }

    @Override
    public void onStopped(String bookId) {
        if (!bookId.equals(book.ssid)) {
            return;
        }
        // A finished book is never downgraded to stopped. Otherwise the stopped state is saved to
        // the widget shelf store and the paused look is shown.
        if (book.completed == 1) {
            return;
        }
        book.completed = 2;
        new WidgetShelfDao(context).updateCompletedFlag(book.ssid, 2);
        setProgressColor(true);
    }

    @Override
    public void onRestart(String bookId) {

    }

    @Override
    public void onCompleted(String bookId) {
        if (!bookId.equals(String.valueOf(book.ssid))) {
            return;
        }
        // Stamped here so MSG_COMPLETE saves this time with the completed flag and shows it.
        book.downloadTime = System.currentTimeMillis();
        handler.sendEmptyMessage(MSG_COMPLETE);
        // Drops queued progress, paused and downloading redraws so they cannot run after
        // completion; the completion message itself stays queued.
        handler.removeMessages(MSG_PROGRESS);
        handler.removeMessages(MSG_PAUSED);
        handler.removeMessages(MSG_DOWNLOADING);
        BookSourceManager.getInstance().removeTask(bookId);
    }

    @Override
    public void onError(String bookId, Throwable throwable) {
        if (!bookId.equals(book.ssid)) {
            return;
        }
        if (book.completed == 1) {
            return;
        }
        // A file that already exists counts as a finished download; any other error marks the book
        // stopped and shows the error state.
        if (throwable instanceof FileAlreadyExistException) {
            onCompleted(bookId);
        } else {
            book.completed = 2;
            handler.obtainMessage(MSG_ERROR, throwable).sendToTarget();
        }
    }

    /**
     * Switches the indicators between the paused look and the downloading look through the
     * handler.
     */
    public void setProgressColor(boolean isPaused) {
        if (isPaused) {
            handler.sendEmptyMessage(MSG_PAUSED);
        } else {
            handler.sendEmptyMessage(MSG_DOWNLOADING);
        }
    }

    /**
     * Rebuilds the indicators from book.completed alone, for example when a view is rebound.
     * Values other than 0, 1 and 2 change nothing.
     */
    public void refreshDownloadState() {
        if (book == null) return;
        if (book.getCompleted() == 0) {
            handler.sendEmptyMessage(MSG_PROGRESS);
            loadingInfoLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else if (book.getCompleted() == 2) {
            handler.sendEmptyMessage(MSG_PAUSED);
            loadingInfoLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else if (book.getCompleted() == 1) {
            handler.sendEmptyMessage(MSG_COMPLETE);
            loadingInfoLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Hides all download indicators and zeroes progress without changing book.completed.
     */
    public void resetLoadingState() {
        getCoverDrawable().setDownloading(false);
        getCoverDrawable().setSelected(false);
        loadingInfoLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progress = 0;
    }


    public void setIvLoading(int in) {
        loadStateView.setVisibility(in);
    }

    public BookCoverDrawable getCoverDrawable() {
        return coverDrawable;
    }

    public void setCoverDrawable(BookCoverDrawable coverDrawable) {
        this.coverDrawable = coverDrawable;
    }

    public void setTvLoadSize(int in) {
        loadSizeView.setVisibility(in);
    }

    /**
     * Writes the given text into the read-progress view.
     */
    public void setSubjectAuthor(String authorStr) {
        readProgressView.setText(authorStr);
    }

    public void setCoverBackground(int resId) {
        coverView.setBackgroundResource(resId);
    }


    public Status getStatus() {
        return status;
    }

    /**
     * Only sets the cached value; the layers do not move, and the next dispatchStatusChange
     * recomputes it from the front layer's position.
     */
    public void setStatus(Status status) {
        this.status = status;
    }

    public void setCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
    }

}
