/*
 * Displays a book page and turns it. Touch events are sorted by hand into pull-down, horizontal
 * drag, tap and text-marking cases, while a GestureDetector reports single taps, double taps and
 * long presses to the PageListener. Horizontal drags and programmatic turns go to a PageAnimation,
 * which asks back through animationCallback whether a neighboring page exists; those checks move
 * the EpubPageController, and a cancelled turn reverts it. The animation can be built only after
 * the width and height are non-zero, and each draw paints the animation, then the edited mark,
 * then a bookmark redraw during a pull-down.
 */
package com.elnoren.reader.epub.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import app.reader.mark.NoteMarkDrawer;

import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.EpubPageController;
import com.elnoren.reader.epub.EpubViewModel;
import com.elnoren.reader.epub.PageListener;
import com.elnoren.reader.epub.animation.CoverPageAnimation;
import com.elnoren.reader.epub.animation.CurlPageAnimation;
import com.elnoren.reader.epub.animation.MarkablePageAnimation;
import com.elnoren.reader.epub.animation.PageAnimation;
import com.elnoren.reader.epub.animation.PageMode;
import com.elnoren.reader.epub.animation.SlidePageAnimation;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容显示的View类
 */

public class BookPageView extends AppCompatImageView {
    public static final String TAG = "BookPageView";
    /**
     * drawPage draws this mark with markDrawer only while marking is on.
     */
    public PageMark editMark;
    /**
     * setMarkList refills this list in place, so a reference from getMarkList sees later updates
     * as long as the field is not reassigned.
     */
    public List<PageMark> markList = new ArrayList<>();
    public final List<PageMark> openedShareNoteList = new ArrayList<>();
    public NoteMarkDrawer markDrawer;
    public int viewWidth, viewHeight;
    /**
     * The down position in pixels, recorded on each ACTION_DOWN and used by the slop tests in
     * handleTouchMove and the tap test in isTap.
     */
    public int downX = 0;
    public int downY = 0;
    //当前下拉表示状态
    public boolean pullingDown;

    /**
     * Set by onSizeChanged or onViewReady; both draw-content methods do nothing until it is true.
     */
    public boolean sizeReady;
    public boolean animationCancelled;
    public boolean dragging;
    public boolean tapped;
    public boolean doubleTapped;
    public boolean marking;
    public boolean longPressed;

    public EpubPageController pageController;
    public PageAnimation pageAnimation;
    public TouchListener touchListener;
    public PageListener pageListener;
    public EpubViewModel viewModel;

    /**
     * onDown returns true so the detector accepts the gesture, and because onTouchEvent returns
     * the detector's result, later events of the gesture keep coming to this view.
     */
    public final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener(){
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // handleTouchDown resets the flags before the detector sees the second down, so this
            // stays set for the following up and handleTouchUp keeps that release away from the
            // animation.
            doubleTapped = true;
            pageListener.onDoubleTap(BookPageView.this, e);
            return true;
        }

        @Override public void onLongPress(MotionEvent e) {
            longPressed = true;
            pageListener.onLongPress(BookPageView.this, e);
            super.onLongPress(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            tapped = true;
            pageListener.onSingleTap(BookPageView.this, e);
            return true;
        }

    });

    /**
     * Lets the animation ask whether a page exists in the turn direction; each check notifies
     * touchListener and moves pageController, and pageCancel reverts through cancelPageTurn.
     */
    public final PageAnimation.PageCallback animationCallback = new PageAnimation.PageCallback() {
        @Override
        public boolean hasPrevious() {
            return BookPageView.this.hasPrevious();
        }

        @Override
        public boolean hasNext() {
            return BookPageView.this.hasNext2();
        }

        @Override
        public void pageCancel() {
            cancelPageTurn();
        }
    };

    public EpubPage epubPage;

    public BookPageView(Context context) {
        this(context, null);
    }

    public BookPageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookPageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 添加Mark
     *
     * @param mark 高亮、划线、标签等等
     */
    @MainThread public void addMark(PageMark mark) {
        markList.add(mark);
    }

    /**
     * 取消当前翻页动画
     */
    public final void cancelPageTurn() {
        // The flag stays set until the next ACTION_DOWN resets it, so isAnimationCancelled reports
        // on the last turn.
        animationCancelled = true;
        if (touchListener != null) {
            touchListener.cancel();
        }
        if (pageController != null) {
            // Undoes the controller move made by the hasNext2 or hasPrevious check that started
            // the turn.
            pageController.revertToPreviousPage();
        }
    }

    /**
     * Runs at the start of every gesture; marking is left alone because setMarking controls it.
     */
    public final void resetTouchState() {
        dragging = false;
        tapped = false;
        animationCancelled = false;
        doubleTapped = false;
        pullingDown = false;
        longPressed = false;
    }

    /**
     * 上一页
     */
    public void prevPage() {
        turnPage(PageAnimation.Direction.PRE);
    }

    /**
     * 下一页
     */
    public void nextPage() {
        turnPage(PageAnimation.Direction.NEXT);
    }

    /**
     * 翻页
     *
     * @param direction 翻页方向
     */
    public final void turnPage(PageAnimation.Direction direction) {
        // Does nothing until both a touch listener and an animation are set.
        if (touchListener == null || pageAnimation == null) {
            return;
        }
        // A running animation is stopped before its start point is moved.
        abortAnimation();
        if (direction == PageAnimation.Direction.NEXT) {
            // A forward turn starts from the bottom-right corner, so for a 1080x1920 view the
            // start and touch point are (1080, 1920); a backward turn uses the bottom-left point
            // (0, 1920).
            int x = viewWidth;
            int y = viewHeight;
            pageAnimation.setStartPoint(x, y);
            pageAnimation.setTouchPoint(x, y);
            boolean hasNext = hasNext2();
            // The start point and direction are set even when no next page exists, so the
            // animation state matches the request before the early return.
            pageAnimation.setDirection(direction);
            if (!hasNext) {
                return;
            }
        } else {
            int x = 0;
            int y = viewHeight;
            pageAnimation.setStartPoint(x, y);
            pageAnimation.setTouchPoint(x, y);
            pageAnimation.setDirection(direction);
            if (!hasPrevious()) {
                return;
            }
        }
        // postInvalidate schedules onDraw, where the animation draws its first frame.
        pageAnimation.startAnim();
        postInvalidate();
    }

    /**
     * 取消动画
     */
    public void abortAnimation() {
        if (pageAnimation != null) pageAnimation.abortAnim();
    }

    @Override
    public void computeScroll() {
        // The framework calls computeScroll while drawing, so the animation advances one step per
        // frame here.
        if (pageAnimation != null) pageAnimation.scrollAnim();
        super.computeScroll();
    }

    public final void drawPage(Canvas canvas) {
        if (pageAnimation != null) pageAnimation.draw(canvas);
        // The edited mark is drawn after the page so that it lies on top.
        if (markDrawer != null && isMarking() && editMark != null) {
            markDrawer.draw(this, canvas, editMark);
        }
        // During a pull-down without marking, every draw asks the controller to redraw the page,
        // passing false for the bookmark icon.
        if (pullingDown && !isMarking() && pageController != null) {
            pageController.redrawWithBookmarkIcon(false);
        }
    }

    /**
     * 获取当前页对象
     *
     * @return 当前页对象
     */
    public EpubPage getEpubPage() {
        return epubPage;
    }

    public List<PageMark> getMarkList() {
        return markList;
    }

    /**
     * 获取下一页bitmap
     *
     * @return 下一页bitmap
     */
    public Bitmap getNextBitmap() {
        // Throws NullPointerException if no animation exists yet; both draw-content methods check
        // pageAnimation first.
        return pageAnimation.getNextBitmap();
    }

    public List<PageMark> getOpenedShareNoteList() {
        return openedShareNoteList;
    }

    public int getStyle() {
        // Reads the display mode from the reader settings; ColorHelper and BookMarkHeaderView
        // treat 3 as the night style.
        return viewModel.getReader().ensureSettings().getDisplayMode();
    }

    public void drawContentWithNextPage(Bitmap contentBitmap, boolean showBookMarksIcon) {
        if (sizeReady && pageAnimation != null) {
            // The running flag is cleared on the three known animation types before new content is
            // drawn; other PageAnimation types are left as they are.
            if (pageAnimation instanceof CurlPageAnimation) {
                ((CurlPageAnimation) pageAnimation).setRunning(false);
            } else if (pageAnimation instanceof CoverPageAnimation) {
                ((CoverPageAnimation) pageAnimation).setRunning(false);
            } else if (pageAnimation instanceof SlidePageAnimation) {
                ((SlidePageAnimation) pageAnimation).setRunning(false);
            }
            // The controller draws the given content using the animation's next-page bitmap, and
            // the caller decides whether the bookmark icon shows.
            pageController.drawPage(getNextBitmap(), contentBitmap, showBookMarksIcon);
        }
    }

    public void drawPageWithBitmap(Bitmap bitmap) {
        if (sizeReady && pageAnimation != null) {
            if (pageAnimation instanceof CurlPageAnimation) {
                ((CurlPageAnimation) pageAnimation).setRunning(false);
            } else if (pageAnimation instanceof CoverPageAnimation) {
                ((CoverPageAnimation) pageAnimation).setRunning(false);
            } else if (pageAnimation instanceof SlidePageAnimation) {
                ((SlidePageAnimation) pageAnimation).setRunning(false);
            }
            if (pageAnimation instanceof MarkablePageAnimation) {
                ((MarkablePageAnimation) pageAnimation).resetPage();
            }
            if (pageController != null) {
                // Unlike drawContentWithNextPage, the bookmark icon flag comes from the
                // controller's bookmark lookup for the current EpubPage.
                pageController.drawPage(getNextBitmap(), bitmap, pageController.isBookMarked(getEpubPage()));
            }
        }
    }

    /**
     * This is not a pure query: it notifies touchListener and then calls
     * pageController.nextPage(), whose result is the answer, so each call can move the controller;
     * it returns false when no controller is set.
     */
    public boolean hasNext2() {
        if (touchListener != null) touchListener.onNextRequested();
        return pageController != null && pageController.nextPage();
    }

    /**
     * Mirrors hasNext2 for the previous page, with the same side effects.
     */
    public final boolean hasPrevious() {
        if (touchListener != null) touchListener.onPrevRequested();
        return pageController != null && pageController.previousPage();
    }

    public final void handleTouchDown(MotionEvent event) {
        // Flags from the previous gesture are cleared before the new down position is stored.
        resetTouchState();
        downX = (int) event.getX();
        downY = (int) event.getY();
        // The listener gets the down event only during text marking, but the animation gets every
        // down so it can follow a later drag.
        if (isMarking()) {
            pageListener.onTouchDown(this, event);
        }
        if (pageAnimation != null) {
            pageAnimation.onTouchEvent(event);
        }
    }

    public final void handleTouchMove(MotionEvent event) {
        // The thresholds are twice the system touch slop. With a slop of 8 px, a move from (100,
        // 100) to (105, 130) has dy 30 > 16 and dx 5 < 16, so it is a pull-down; a move to (130,
        // 105) has dx 30 >= 16 and becomes a drag.
        final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // A long press counts as active marking here, so move events after a long press reach the
        // listener even before setMarking is called.
        if (isMarkingActive()) {
            pageListener.onTouchMove(this, event);
        }
        // This sorting runs on each move until dragging is set, so a pull-down can still become a
        // drag if the finger later moves far enough sideways.
        if (!dragging && !longPressed && !isMarking()) {
            //垂直
            if(((event.getY() - downY) > (touchSlop * 2))
                    && Math.abs(downX - event.getX()) < (touchSlop * 2)){
                dragging = false;
                pullingDown = true;
                // Lets the parent intercept again, so the vertical pull can be handled above this
                // view.
                getParent().requestDisallowInterceptTouchEvent(false);
            }else if(Math.abs(downX - event.getX()) >= (touchSlop * 2)){
                dragging = true;
                pullingDown = false;
            }
        }
        if(dragging && !longPressed && !isMarking() && !pullingDown){
            // Stops the parent from taking the gesture while the page follows the finger.
            getParent().requestDisallowInterceptTouchEvent(true);
            if (pageAnimation != null) {
                pageAnimation.onTouchEvent(event);
            }
        }
    }

    public final void handleTouchUp(MotionEvent event) {
        // A release within 5 px of the down point on both axes counts as a tap; a down at (200,
        // 300) and an up at (203, 298) is one.
        if (isTap(event)) {
            tapped = true;
        }

        // The listener receives every up event, before any of the checks below.
        pageListener.onTouchUp(this, event);
        //handle pull down
        if(doubleTapped || pullingDown || longPressed || isMarking() || tapped){
            return;
        }
        if (pageAnimation != null) {
            pageAnimation.onTouchEvent(event);
        }
    }

    public final boolean isTap(MotionEvent event) {
        return Math.abs(downX - event.getX()) < 5f && Math.abs(downY - event.getY()) < 5f;
    }

    public void initView() {
        // The setScaleType override below forces MATRIX in any case.
        setScaleType(ScaleType.MATRIX);
        markDrawer = new NoteMarkDrawer();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handleTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                handleTouchUp(event);
                break;
            default:
                break;
        }
        // Every event also goes to the gesture detector after the handling above, and the
        // detector's result becomes the return value.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Exceptions while drawing are logged instead of thrown, so a failed frame does not end
        // the view.
        try {
            super.onDraw(canvas);
            drawPage(canvas);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change alone does not rebuild the animation; createPageAnimation must be called
        // with the new size.
        viewWidth = w;
        viewHeight = h;
        sizeReady = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a running page animation when the view leaves the window.
        abortAnimation();
    }

    public void onViewReady() {
        sizeReady = true;
        // The current page is shown only when both dimensions are known and a controller is set;
        // sizeReady becomes true in every case.
        if (viewWidth != 0 && viewHeight != 0 && pageController != null) {
            pageController.showCurrentPage();
        }
    }

    /**
     * 设置正在编辑的划线等笔记
     *
     * @param editMark 划线等笔记信息
     */
    @MainThread public void setEditMark(PageMark editMark) {
        this.editMark = editMark;
    }

    public void setEpubPage(EpubPage epubPage) {
        this.epubPage = epubPage;
    }

    public void setMarkList(List<PageMark> markList) {
        // Refills the existing list; an argument that ListUtils reports as empty leaves it
        // cleared.
        this.markList.clear();
        if (!ListUtils.isEmpty(markList)) this.markList.addAll(markList);
    }

    /**
     * @param marking 是否正在选中文字
     */
    public void setMarking(boolean marking) {
        this.marking = marking;
    }

    public void setOpenedShareNoteList(List<PageMark> openedShareNoteList) {
        this.openedShareNoteList.clear();
        if (!ListUtils.isEmpty(openedShareNoteList)) this.openedShareNoteList.addAll(openedShareNoteList);
    }

    /**
     * 设置view的PageController
     *
     * @param pageProvider PageController
     */
    public void setPageController(EpubPageController pageProvider) {
        this.pageController = pageProvider;
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Any requested type is replaced by MATRIX, so the image is always placed by its matrix.
        super.setScaleType(scaleType == ScaleType.MATRIX ? scaleType : ScaleType.MATRIX);
    }

    /**
     * listen touch event on view
     *
     * @param mTouchListener touch event listener
     */
    public void setTouchListener(TouchListener mTouchListener) {
        touchListener = mTouchListener;
    }

    public void setViewModel(EpubViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * @param width width
     * @param height height
     * @param pageMode 内容显示模式
     */
    public void createPageAnimation(int width, int height, PageMode pageMode) {
        // The sizes are stored even when zero, but with a zero width or height no animation is
        // created and any existing one is kept.
        this.viewWidth = width;
        this.viewHeight = height;
        if(width!=0&&height!=0){
            switch (pageMode) {
                case COVER:
                    pageAnimation = new CoverPageAnimation(viewWidth, viewHeight, this, animationCallback, true);
                    break;
                case SLIDE:
                    pageAnimation = new SlidePageAnimation(viewWidth, viewHeight, this, animationCallback, true);
                    break;
                // Any mode other than COVER or SLIDE falls back to the curl animation.
                default:
                    pageAnimation = new CurlPageAnimation(viewWidth, viewHeight, this, animationCallback, true);
                    break;
            }
        }
    }

    public final boolean isMarkingActive() {
        // True during text marking or after a long press; handleTouchMove uses it to send move
        // events to the listener.
        return isMarking() || longPressed;
    }

    public boolean isMarking() {
        return marking;
    }

    /**
     * @return 上一次动画是否被取消
     */
    public boolean isAnimationCancelled() {
        return animationCancelled;
    }

    public boolean isAnimationRunning() {
        // False when no animation has been created yet.
        return pageAnimation == null ? false : pageAnimation.isRunning();
    }

    /**
     * Notified before each neighbor-page check in hasNext2 and hasPrevious, and told to cancel
     * when cancelPageTurn reverts a turn.
     */
    public interface TouchListener {
        void onReset();

        void onNextRequested();

        void onPrevRequested();

        void cancel();
    }

}
