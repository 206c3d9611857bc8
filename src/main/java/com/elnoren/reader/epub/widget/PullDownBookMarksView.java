/*
 * Turns a downward drag over this vertical layout into an add-or-remove bookmark gesture, with a
 * header view hidden above the content by negative top padding. Interception starts a drag once a
 * mostly vertical downward move passes the thresholds, then touch moves turn finger travel into a
 * damped negative scroll that reveals the header and reports its state to the listener. On release
 * the view animates back to zero and asks the listener to add or delete a bookmark when the pull
 * reached the header height. Whether a release adds or deletes follows from setBookMarks: a
 * non-null value means delete mode.
 */
package com.elnoren.reader.epub.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.elnoren.reader.R;
import com.elnoren.reader.epub.mark.BookMarks;

/**
 * 书签下拉控件。
 */
public class PullDownBookMarksView extends LinearLayout {
    /**
     * 根据 BookMarks 是否为 null 判断出该页是否添加了书签：无书签时下拉添加书签，有书签时下拉删除书签。
     */
    public BookMarkHeaderView headerView;
    /**
     * Kept only so setBookMarks and reset have somewhere to store it; the gesture itself reads
     * deleteMode instead.
     */
    public BookMarks bookMarks;

    /**
     * @desp 原始位置
     */
    public final int baseOffset = 0;
    /**
     * @desp 最大下拉距离
     */
    public int maxScroll;
    /**
     * @desp 头部控件的高度
     */
    public int headerHeight;
    /**
     * @desp 按下事件的坐标
     */
    public float startY;
    public float startX;
    /**
     * @desp 触发事件的最小移动值
     */
    public int touchSlop;

    /**
     * @desp 滑动处理模块
     */
    public static final int MODE_IDLE = 0;
    public static final int MODE_DRAGGING = 1;
    public static final int MODE_RELEASED = 2;
    /**
     * Moves from idle to dragging when a drag is intercepted, to released on lift or cancel, and
     * back to idle when the scroll-back animation reaches zero.
     */
    public int mode = MODE_IDLE;
    /**
     * True from the moment interception accepts the gesture until up or cancel; both handlers
     * check it before acting on a move.
     */
    public boolean dragging;
    public float lastY;

    /**
     * @desp 滑动阻尼系数，规定松手滑动范围
     */
    public static final float DRAG_RESISTANCE = 2.5f;
    /**
     * Minimum downward travel in pixels, measured from the down point, before a move is
     * intercepted.
     */
    public static final int MIN_PULL_DISTANCE = 50;
    /**
     * Duration in milliseconds of the animation back to the resting position.
     */
    public static final int ANIMATION_DURATION = 150;

    /**
     * @desp 下拉是否可用
     */
    public boolean pullDownEnabled = true;
    /**
     * @desp 删除/添加书签模式，以及刷出的提示
     */
    public boolean deleteMode;
    public String pullHintText;
    public String releaseHintText;
    /**
     * @desp 监听器，回调相应事件
     */
    public OnScrollChangedListener scrollListener;

    public interface OnScrollChangedListener {
        /**
         * @param isPull  下拉距离是否已达到头部高度
         * @param text    要显示的提示
         * @param isDelet 是否删除书签
         */
        void onHeaderStateChanged(boolean isPull, String text, boolean isDelet, boolean isPullToThreshold, boolean isRelease);

        void onAddBookMark();

        void onDelete();

        void onPullThresholdReached(boolean isDelet);
    }

    public PullDownBookMarksView(Context context) {
        this(context, null);
    }

    public PullDownBookMarksView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullDownBookMarksView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 控件初始化
     */
    public final void initView() {
        setOrientation(VERTICAL);

        // Used both as the interception threshold and, doubled, as the threshold for
        // onPullThresholdReached.
        touchSlop = ViewConfiguration.getTouchSlop();
        setBackgroundColor(getContext().getResources().getColor(R.color.lib_reader_pull_down_bookmark_background_color));
        pullHintText = getContext().getResources().getString(R.string.lib_reader_pull_down_add_bookmark);
        releaseHintText = getContext().getResources().getString(R.string.lib_reader_release_add_bookmark);
        // 添加头部控件
        headerView = new BookMarkHeaderView(getContext());
        FrameLayout.LayoutParams headerLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Index 0 puts the header above every other child, so the negative top padding hides
        // exactly this view.
        addView(headerView, 0, headerLp);
        // Measured by hand because no layout pass has run yet inside the constructor, and its
        // height is needed for the padding below.
        measureHeaderChild(headerView);
        // 调整padding隐藏控件
        headerHeight = headerView.getMeasuredHeight();
        // With the top padding set to minus the header height, the header sits above the visible
        // area; a negative scrollY of that size shows it in full.
        setPadding(0, -headerHeight, 0, 0);
    }

    /**
     * 是否可下拉
     */
    public boolean isPullDownEnabled() {
        return pullDownEnabled;
    }

    /**
     * 获取控位状态
     *
     * @return 0 idle , 1 dragging ,2 released
     */
    public int getMode() {
        return mode;
    }

    public void setBookMarks(BookMarks bookMarks) {
        this.bookMarks = bookMarks;
        // Any non-null value switches the gesture to deletion; null means the next full pull adds
        // a bookmark.
        deleteMode = bookMarks != null;
        headerView.setBookmarkIcon(deleteMode);
    }

    /**
     * 测量头部角标视图
     */
    public final void measureHeaderChild(View child) {
        // 对于头部控件，其高度是动态变化的，所以需要明确构建高度的测量模式进行measure
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            // 如果LayoutParams为null，需要新建lp
            final ViewGroup.LayoutParams temp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            lp = temp;
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
        int lpHeight = lp.height;
        int childHeightSpec;
        // Only a fixed positive height is measured exactly; WRAP_CONTENT, MATCH_PARENT or zero use
        // UNSPECIFIED, so the header takes its own natural height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        // 调用子控件measure，完成正确的测量
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 更新拖拽距离
     */
    public final void updateScrollFromDrag() {
        // Pulling down makes lastY larger than startY, so the difference is negative; an upward
        // drag is clamped to zero.
        float dragDelta = Math.min(startY - lastY, 0);  // 只允许下拉（非正值）
        // Damping example: a 250 px pull gives -250 / 2.5 = -100, so the content moves 100 px.
        int scrollY = Math.round(dragDelta / DRAG_RESISTANCE);

        // The listener is told about the distance and the hint texts are refreshed before
        // setHeaderScroll uses those texts in its callbacks.
        notifyPullDistance(scrollY);
        updateHintTexts();
        setHeaderScroll(scrollY);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The pull is capped at a third of the height, e.g. 600 px for an 1800 px tall view.
        maxScroll = h / 3;
    }

    /**
     * 事件拦截
     * <p>
     * 纵向下拉超过阈值时拦截事件，
     * 否则交给子控件处理
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!pullDownEnabled) return false;

        final int action = ev.getAction() & ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Each new gesture clears any drag state left over from the last one.
                startY = lastY = ev.getY();
                startX = ev.getX();
                mode = MODE_IDLE;
                dragging = false;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                dragging = false;
                return false;
            }

            default: {
                // 正在滑动，直接立即return；
                if (action != MotionEvent.ACTION_DOWN && dragging) {
                    return true;
                }

                switch (action) {
                    case MotionEvent.ACTION_MOVE: {
                        final float y = ev.getY();
                        final float dy = y - lastY;
                        final float yDiff = Math.abs(dy);
                        final float xDiff = Math.abs(ev.getX() - startX);

                        // A move is taken only if it passes the touch slop, is more vertical than
                        // horizontal, and lies at least MIN_PULL_DISTANCE below the down point;
                        // upward moves never qualify.
                        if (yDiff > touchSlop && yDiff > xDiff && dy >= MIN_PULL_DISTANCE) {
                            lastY = y;
                            mode = MODE_DRAGGING;
                            dragging = true;
                            break;
                        }
                        break;
                    }
                }
                // Returning true hands the rest of the gesture to onTouchEvent; otherwise children
                // keep getting events.
                return dragging;
            }
        }
        return false;
    }

    /**
     * 滑动处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pullDownEnabled) return false;
        // 忽略从屏幕边缘开始的按下事件
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                startY = lastY = event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (dragging) {
                    lastY = event.getY();
                    mode = MODE_DRAGGING;
                    updateScrollFromDrag();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    mode = MODE_RELEASED;

                    // Once the pull has fully shown the header, the header shows its release text
                    // before snapping back.
                    if (Math.abs(getScrollY()) >= headerHeight) {
                        headerView.setTipsTextForRelease(deleteMode);
                    }
                    animateScrollBack();
                    // The release decision reads the scroll position that is current when this
                    // call runs.
                    handleRelease();
                }
                break;
            case MotionEvent.ACTION_CANCEL: {
                if (dragging) {
                    dragging = false;
                    mode = MODE_RELEASED;

                    if (Math.abs(getScrollY()) >= headerHeight) {
                        headerView.setTipsTextForRelease(deleteMode);
                    }
                    animateScrollBack();
                    handleRelease();
                }
                break;
            }
        }
        // Consuming every event, including down, keeps the rest of the gesture coming to this
        // view.
        return true;
    }

    /**
     * 应用样式
     */
    public void applyStyle(int style) {
        // Style 3 picks the night background; every other value uses the day colour, and the
        // header styles itself from the same value.
        if (style == 3) {
            applyNightBackground();
        } else {
            applyDayBackground();
        }
        headerView.applyStyle(style);
    }

    public final void applyNightBackground() {
        setBackgroundColor(getContext().getResources().getColor(R.color.lib_reader_pull_down_bookmark_background_color_night));
    }

    public final void applyDayBackground() {
        setBackgroundColor(getContext().getResources().getColor(R.color.lib_reader_pull_down_bookmark_background_color));
    }

    /**
     * 设置头角标的显示
     */
    public void setHeaderVisible(int v) {
        headerView.setHeaderVisible(v);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.scrollListener = listener;
    }

    public void setPullDownEnabled(boolean isPullDownEnabled) {
        this.pullDownEnabled = isPullDownEnabled;
    }

    /**
     * @desp 根据是否为删除模式选择删除/添加书签的提示文字。
     */
    public void updateHintTexts() {
        if (deleteMode) {
            pullHintText = getContext().getResources().getString(R.string.lib_reader_pull_down_delete_bookmark);
            releaseHintText = getContext().getResources().getString(R.string.lib_reader_release_delete_bookmark);
        } else {
            pullHintText = getContext().getResources().getString(R.string.lib_reader_pull_down_add_bookmark);
            releaseHintText = getContext().getResources().getString(R.string.lib_reader_release_add_bookmark);
        }
    }

    /**
     * 处理下拉释放的影响
     */
    public final void handleRelease() {
        int pullDistance = Math.abs(getScrollY());
        // With baseOffset at zero, the pull must at least equal the header height to count;
        // shorter pulls just spring back without a callback.
        if (pullDistance >= baseOffset + headerHeight) {
            if (deleteMode) {
                if (scrollListener != null) scrollListener.onDelete();
            } else {
                if (scrollListener != null) scrollListener.onAddBookMark();
            }
        }
    }

    /**
     * 头部下拉状态更新
     *
     * @param scrollY
     */
    private void setHeaderScroll(int scrollY) {

        headerView.updateBookmark(deleteMode);

        // 当滑动还未超过 header 的高度时，显示书签 icon。
        if (Math.abs(scrollY) < headerHeight) {
            headerView.showBookmark();
            if (scrollListener != null) {
                scrollListener.onHeaderStateChanged(false, pullHintText, deleteMode, false, false);
            }
        } else {
            // 滑动到 header 的外面了，隐藏书签 icon
            headerView.hideBookmark();

            // 当滑动已经超过了阈值
            if (Math.abs(scrollY) >= baseOffset + headerHeight) {
                if (scrollListener != null)
                    scrollListener.onHeaderStateChanged(true, releaseHintText, deleteMode, true, true);
            } else {
                // 当滑动超过了 header 的高度，但尚未超过阈值
                if (scrollListener != null)
                    scrollListener.onHeaderStateChanged(true, pullHintText, deleteMode, false, true);
            }
        }
        if (scrollY == 0) {
            // 当 scrollY 为0时，重新刷新书签 icon 的状态。
            headerView.updateBookmark(deleteMode);
        }

        // 设置 scrollY
        scrollTo(0, Math.abs(scrollY) >= maxScroll ? -maxScroll : scrollY);
    }

    public final void notifyPullDistance(int scrollY) {
        // 如果滑动距离已经大于 referenceSlop 倍的 TouchSlop时，通知监听器。
        int referenceSlop = 2;
        // With a touch slop of 8 this fires once the damped pull exceeds 16 px, and again on every
        // later move past that point.
        if (Math.abs(scrollY) > touchSlop * referenceSlop) {
            if (scrollListener != null) scrollListener.onPullThresholdReached(deleteMode);
        }
    }

    /**
     * 动画复位
     */
    public final void animateScrollBack() {
        // Animates from the current negative scroll to zero, for example -300 to 0 over 150 ms
        // with linear timing.
        ValueAnimator animator = ValueAnimator.ofFloat(getScrollY(), 0);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(this::applyAnimatedScroll);

        animator.setRepeatCount(0);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    private void applyAnimatedScroll(ValueAnimator animator) {
        // The boxed Float is unboxed and then truncated toward zero, so -37.8 becomes -37.
        int scrollY = (int) (float) (Float) animator.getAnimatedValue();
        applyScrollOffset(scrollY);
    }

    public void applyScrollOffset(int scrollY) {
        // Uses the same header-height rule as setHeaderScroll, so the icon comes back once the
        // header is partly hidden again.
        if (Math.abs(scrollY) < headerHeight) {
            headerView.showBookmark();
        } else {
            headerView.hideBookmark();
        }
        scrollTo(0, scrollY);

        // The end value of the animation is exactly zero, which puts mode back to idle.
        if (scrollY == 0) {
            // 当回弹到原始位置之后，mode 重置为 0.
            mode = 0;
        }
    }

    /**
     * Clears the bookmark and returns to add mode and the idle state; scroll position and hint
     * texts are not changed here.
     */
    public void reset() {
        bookMarks = null;
        mode = 0;
        deleteMode = false;
        headerView.refreshState();
    }
}
