/*
 * Keeps one current position plus a pixel offset (scrolled), and rebuilds the whole row from these
 * two values on every layout and scroll step. fill puts the current item at the centre moved by
 * scrolled, then steps outward one childWidth at a time while the strategy says a spot is visible.
 * scrollHorizontallyBy turns drag distance into changes of scrolled and carries whole item widths
 * into currentPosition. onScrollStateChanged, onFling and onNoFling end a gesture by
 * smooth-scrolling the remainder through settleAt. childWidth, measured once from a probe view, is
 * the step for all of this.
 */
package com.elnoren.mobile.study.home.mainpage.view.horizontal;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import transform.PageTransformer;

/**
 * Horizontal pager layout of HRecyclerView's PAGE_SCALE mode: one item sits in the centre, its
 * neighbours beside it; a drag moves the row and, when let go (or flung), the row snaps so that one
 * item is centred again. The geometry comes from the PageScaleStrategy, the look of the items off
 * centre from the PageTransformer, and the scroll events go to the ScrollCallback.
 */
public class HLayoutManager extends RecyclerView.LayoutManager {

    /**
     * An adapter that wants to start at a position other than 0.
     */
    public interface ItemCountProvider {
        /**
         * Read only when the current position is unset or past the end, and clamped into
         * 0..count-1 before use.
         */
        int getInitialPosition();
    }

    public interface ScrollCallback {
        void onScrollStart();

        void onScrollEnd();

        void onCurrentItemChanged();

        void onBoundReached(boolean isBoundReached);

        /**
         * @param position how far the row has moved towards the next item, -1 to 1
         */
        void onScroll(float position);

        void onIdle();
    }

    public Context context;
    /**
     * Supplies the geometry: the centre after a scroll, how a centre shifts by one step, what
     * counts as visible, the fling velocity and whether scrolling stops at the ends.
     */
    public PageScales.PageScaleStrategy strategy;
    public PageTransformer itemTransformer;
    public boolean flingEnabled;
    public ScrollCallback scrollCallback;
    public RecyclerView recyclerView;
    /**
     * NO_POSITION until the first layout with items, and again after an adapter change or when the
     * list becomes empty.
     */
    public int currentPosition = RecyclerView.NO_POSITION;
    /**
     * How far (px) the row has been scrolled away from centring currentPosition; positive towards
     * the next items.
     */
    public int scrolled;
    /**
     * Distance between neighbouring item centres, taken from the first measured item. While it is
     * 0, fill, applyTransform and scrollHorizontallyBy do nothing.
     */
    public int childWidth;
    public int childHeight;
    /**
     * Set to childWidth on each layout and passed to strategy.isVisible as extra room beyond the
     * visible area.
     */
    public int extraLayoutSpace;
    /**
     * Centre of the RecyclerView in its own coordinates, recomputed on each layout. fill and
     * applyTransform measure from this point.
     */
    public Point recyclerCenter = new Point();

    public HLayoutManager(Context context, PageScales.PageScaleStrategy strategy) {
        this.context = context;
        this.strategy = strategy;
    }

    public void setItemTransformer(PageTransformer transformer) {
        this.itemTransformer = transformer;
    }

    public void setFlingEnabled(boolean flingEnabled) {
        this.flingEnabled = flingEnabled;
    }

    public void setScrollCallback(ScrollCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getExtraLayoutSpace() {
        return extraLayoutSpace;
    }

    public View getFirstChild() {
        return getChildAt(0);
    }

    public View getLastChild() {
        return getChildAt(getChildCount() - 1);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Kept for settleAt, which needs the view to smooth-scroll, and for reading the adapter's
        // initial position.
        recyclerView = view;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerView = null;
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        // A new adapter's positions have no relation to the old ones, so the position and offset
        // are reset and the next layout picks an initial position again.
        currentPosition = RecyclerView.NO_POSITION;
        scrolled = 0;
        removeAllViews();
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        if (count == 0) {
            removeAndRecycleAllViews(recycler);
            currentPosition = RecyclerView.NO_POSITION;
            scrolled = 0;
            return;
        }
        if (currentPosition == RecyclerView.NO_POSITION || currentPosition >= count) {
            RecyclerView.Adapter adapter = recyclerView != null ? recyclerView.getAdapter() : null;
            int initial = adapter instanceof ItemCountProvider ? ((ItemCountProvider) adapter).getInitialPosition() : 0;
            // Example: with 5 items and getInitialPosition returning 7, currentPosition becomes
            // min(7, 4) = 4; a negative value becomes 0.
            currentPosition = Math.max(0, Math.min(initial, count - 1));
            scrolled = 0;
        }
        if (getChildCount() == 0 || childWidth == 0) {
            // The probe is measured only to learn the item size, then scrapped so that fill can
            // take it back from the recycler. If it measures 0 wide, the strategy's width is used
            // instead.
            View probe = recycler.getViewForPosition(currentPosition);
            addView(probe);
            measureChildWithMargins(probe, 0, 0);
            childWidth = getDecoratedMeasuredWidth(probe);
            childHeight = getDecoratedMeasuredHeight(probe);
            if (childWidth <= 0) {
                childWidth = strategy.getChildWidth(getWidth(), getHeight());
            }
            detachAndScrapView(probe, recycler);
        }
        extraLayoutSpace = childWidth;
        recyclerCenter.set(getWidth() / 2, getHeight() / 2);
        fill(recycler, state);
    }

    /**
     * Lays out the centred item and its neighbours on both sides as far as they can be seen.
     */
    public final void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every pass starts from scratch: all attached views go to scrap, and those still needed
        // come back through layoutAt.
        detachAndScrapAttachedViews(recycler);
        if (currentPosition == RecyclerView.NO_POSITION || childWidth <= 0) {
            return;
        }
        int count = state.getItemCount();
        Point center = new Point();
        // The strategy moves the current item's centre away from recyclerCenter by scrolled.
        strategy.computeCenterAfterScroll(recyclerCenter, scrolled, center);
        layoutAt(recycler, currentPosition, center);
        Point left = new Point(center);
        // Walks left one childWidth at a time and stops at the first centre the strategy calls out
        // of view, so no views are created beyond it. The loop that follows does the same to the
        // right.
        for (int p = currentPosition - 1; p >= 0; p--) {
            strategy.shiftCenter(-childWidth, left);
            if (!strategy.isVisible(left, getWidth(), getHeight(), childWidth / 2, extraLayoutSpace)) break;
            layoutAt(recycler, p, left);
        }
        Point right = new Point(center);
        for (int p = currentPosition + 1; p < count; p++) {
            strategy.shiftCenter(childWidth, right);
            if (!strategy.isVisible(right, getWidth(), getHeight(), childWidth / 2, extraLayoutSpace)) break;
            layoutAt(recycler, p, right);
        }
        // Drops the scrap views this pass did not reuse.
        recycler.clear();
        applyTransform();
    }

    public final void layoutAt(RecyclerView.Recycler recycler, int position, Point center) {
        View view = recycler.getViewForPosition(position);
        addView(view);
        measureChildWithMargins(view, 0, 0);
        int w = getDecoratedMeasuredWidth(view);
        int h = getDecoratedMeasuredHeight(view);
        // Centres the view on center using its own measured size, which may differ from
        // childWidth. childWidth only sets the spacing between centres.
        layoutDecoratedWithMargins(view, center.x - w / 2, center.y - h / 2, center.x - w / 2 + w, center.y - h / 2 + h);
    }

    public final void applyTransform() {
        if (itemTransformer == null || childWidth <= 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Point viewCenter = new Point((getDecoratedLeft(child) + getDecoratedRight(child)) / 2,
                    (getDecoratedTop(child) + getDecoratedBottom(child)) / 2);
            float offset = strategy.computeOffset(viewCenter, recyclerCenter.x, recyclerCenter.y);
            // Offset as a fraction of one step, clamped to -1..1. The centred item gets 0, and
            // items one or more steps away get -1 or 1. Example: childWidth 300 and offset 150
            // give 0.5.
            float position = Math.max(-1f, Math.min(1f, offset / childWidth));
            itemTransformer.transformPage(child, position);
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        if (getChildCount() == 0 || count == 0 || childWidth <= 0) {
            return 0;
        }
        int amount = dx;
        if (strategy.isClampToBounds()) {
            // the first item can't be pulled right of centre, nor the last left of it
            long minScroll = -(long) currentPosition * childWidth;
            // Computed in long so that a position times childWidth cannot overflow before the
            // clamp.
            long maxScroll = (long) (count - 1 - currentPosition) * childWidth;
            // Example: 4 items, childWidth 300, currentPosition 0, scrolled 0 allow a range of
            // 0..900. A dx of -50 clamps to 0, so amount is 0, onBoundReached(true) fires and
            // nothing moves.
            long target = Math.max(minScroll, Math.min(maxScroll, (long) scrolled + dx));
            amount = (int) (target - scrolled);
            if (scrollCallback != null && amount != dx) {
                scrollCallback.onBoundReached(true);
            }
        }
        if (amount == 0) {
            return 0;
        }
        scrolled += amount;
        boolean changed = false;
        // Carries whole widths into currentPosition, keeping scrolled within one width either way
        // except at the ends. Example: childWidth 300, scrolled 250 and dx 100 give 350, then the
        // next position with scrolled 50.
        while (scrolled >= childWidth && currentPosition < count - 1) {
            scrolled -= childWidth;
            currentPosition++;
            changed = true;
        }
        while (scrolled <= -childWidth && currentPosition > 0) {
            scrolled += childWidth;
            currentPosition--;
            changed = true;
        }
        fill(recycler, state);
        if (scrollCallback != null) {
            if (changed) {
                scrollCallback.onCurrentItemChanged();
            }
            // The sign is flipped: scrolled 150 with childWidth 300 is reported as -0.5.
            scrollCallback.onScroll(-Math.max(-1f, Math.min(1f, scrolled / (float) childWidth)));
        }
        return amount;
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
            if (scrollCallback != null) scrollCallback.onScrollStart();
        } else if (state == RecyclerView.SCROLL_STATE_IDLE) {
            if (scrolled != 0) {
                // let go between two items without a fling: settle on the nearer one
                onNoFling();
            } else if (scrollCallback != null) {
                // Reached only when the row rests exactly centred. Otherwise settleAt starts
                // another scroll, and these calls come when that scroll ends idle.
                scrollCallback.onScrollEnd();
                scrollCallback.onIdle();
            }
        }
    }

    /**
     * A fling moves one item in its direction (or settles back when it points the other way).
     */
    public void onFling(int velocityX, int velocityY) {
        if (!flingEnabled) {
            onNoFling();
            return;
        }
        int velocity = strategy.getFlingVelocity(velocityX, velocityY);
        // The sign of the velocity, flipped when the strategy lays out reversed.
        int direction = Integer.signum(strategy.isLayoutReversed() ? -velocity : velocity);
        int target = currentPosition;
        // A fling moves ahead only if the row is not already pulled back. Example: with scrolled
        // -40 and direction 1, target stays currentPosition.
        if (direction > 0 && scrolled >= 0) {
            target = currentPosition + 1;
        } else if (direction < 0 && scrolled <= 0) {
            target = currentPosition - 1;
        }
        settleAt(target);
    }

    public void onNoFling() {
        // Half a width decides. With childWidth 300, scrolled 160 settles on the next item and 140
        // returns to the current one.
        if (scrolled > childWidth / 2) {
            settleAt(currentPosition + 1);
        } else if (scrolled < -childWidth / 2) {
            settleAt(currentPosition - 1);
        } else {
            settleAt(currentPosition);
        }
    }

    public final void settleAt(int position) {
        int count = getItemCount();
        if (recyclerView == null || count == 0) {
            return;
        }
        // Clamped, so a fling past either end settles on the end item.
        position = Math.max(0, Math.min(position, count - 1));
        // Pixels still to move. Example: from scrolled 100 to the next item with childWidth 300 is
        // 1 * 300 - 100 = 200.
        int distance = (position - currentPosition) * childWidth - scrolled;
        if (distance != 0) {
            recyclerView.smoothScrollBy(distance, 0);
        }
    }

    @Override
    public void scrollToPosition(int position) {
        if (currentPosition == position) {
            return;
        }
        // Jumps without animation; requestLayout lets onLayoutChildren rebuild the row around the
        // new position with no offset.
        currentPosition = position;
        scrolled = 0;
        requestLayout();
        if (scrollCallback != null) {
            scrollCallback.onCurrentItemChanged();
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (currentPosition == RecyclerView.NO_POSITION) {
            // Before the first layout there is no row to animate from, so it jumps.
            scrollToPosition(position);
        } else {
            settleAt(position);
        }
    }
}
