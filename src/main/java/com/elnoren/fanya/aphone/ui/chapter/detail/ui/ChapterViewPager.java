package com.elnoren.fanya.aphone.ui.chapter.detail.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of a chapter's cards. It reports each page change with the page left, a drag past
 * the first card (direction 1, the previous chapter) or the last card (direction 16, the next
 * chapter), and its swiping can be turned off while a card holds unsaved work.
 */
public class ChapterViewPager extends ViewPager {

    public interface OnChapterLoadListener {
        void onPageChanged(int lastPosition, int currentPosition);

        void onSwitchChapter(int direction);

        void onRequestLoad(boolean forward);
    }

    public static final int DIRECTION_PREVIOUS = 1;
    public static final int DIRECTION_NEXT = 16;

    public OnChapterLoadListener listener;
    public boolean scroll = true;
    public int lastPosition = -1;
    public float downX;
    public int touchSlop;

    public ChapterViewPager(Context context) {
        this(context, null);
    }

    public ChapterViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop() * 4;
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                notifyPageChanged(position);
            }
        });
    }

    public void setOnChapterLoadListener(OnChapterLoadListener listener) {
        this.listener = listener;
    }

    public int getCurrentPage() {
        return getCurrentItem();
    }

    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }

    /** Forgets the page shown, before the cards of another chapter come in. */
    public void reset() {
        lastPosition = -1;
    }

    /** Reports the page now shown, as a swipe would (a new adapter selects its first page silently). */
    public void refresh() {
        notifyPageChanged(getCurrentItem());
    }

    public final void notifyPageChanged(int position) {
        int last = lastPosition;
        lastPosition = position;
        if (listener != null) {
            listener.onPageChanged(last, position);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        return scroll && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP && listener != null && getAdapter() != null) {
            float dx = ev.getX() - downX;
            int count = getAdapter().getCount();
            if (dx > touchSlop && getCurrentItem() == 0) {
                listener.onSwitchChapter(DIRECTION_PREVIOUS);
            } else if (-dx > touchSlop && getCurrentItem() >= count - 1) {
                listener.onSwitchChapter(DIRECTION_NEXT);
            }
        }
        return scroll && super.onTouchEvent(ev);
    }
}
