/*
 * Horizontal RecyclerView layout manager for a banner that centers its first page. In infinite
 * mode it wraps around, so the last item is followed by the first and the first is preceded by the
 * last. onLayoutChildren lays out to the right from a pending or saved position.
 * scrollHorizontallyBy then adds items on the side scrolled into view, recycles those that leave,
 * and clamps the shift at the first and last items. itemWidth, taken from the first measured item,
 * sizes the initial layout and the smooth-scroll distances. A pending position or restored state
 * applies to one layout and is cleared when that layout completes.
 */
package com.elnoren.mobile.study.home.mainpage.view.banner;

import android.content.Context;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BannerLayoutManager extends RecyclerView.LayoutManager implements RecyclerView.SmoothScroller.ScrollVectorProvider {
    public static final int SMOOTH_SCROLL_DURATION = 400;
    public Context context;
    public OrientationHelper orientationHelper;
    public boolean infinite = true;
    public int itemWidth;
    public SavedState pendingState;
    public int pendingPosition;
    /**
     * Set after a full layout, so later layout passes without a structural or size change return
     * early.
     */
    public boolean layoutDone;

    public BannerLayoutManager(Context context) {
        this.context = context;
        orientationHelper = OrientationHelper.createHorizontalHelper(this);
        pendingState = null;
        pendingPosition = RecyclerView.NO_POSITION;
    }

    public final int getCenteredTop(View view) {
        return (getAvailableHeight() - getDecoratedMeasuredHeight(view)) / 2 + getPaddingTop();
    }

    public final int getAvailableHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * Lays out again only when the data or the available width changes; scrollToPosition and
     * setInfinite clear layoutDone to force the next layout.
     */
    public final void fillLayout(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (layoutDone && !state.didStructureChange() && orientationHelper.getTotalSpaceChange() == 0) {
            return;
        }
        if (getItemCount() == 0 || state.isPreLayout()) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        detachAndScrapAttachedViews(recycler);
        if (pendingState != null) {
            pendingPosition = pendingState.getPosition();
        }
        // A pending position outside 1..count-1, including NO_POSITION from a state saved with
        // nothing visible, starts the layout at item 0.
        int startPosition = (pendingPosition > 0 && pendingPosition < getItemCount()) ? pendingPosition : 0;
        View view = recycler.getViewForPosition(startPosition);
        measureChildWithMargins(view, 0, 0);
        itemWidth = getDecoratedMeasuredWidth(view);
        // Centers the first item: with 1000 px of space and an 800 px item it starts at 100, the
        // next item starts at 900, and the loop stops once a start passes 1000. Items are only
        // added to the right here; the left side is filled when scrolling.
        int startX = (orientationHelper.getTotalSpace() - orientationHelper.getDecoratedMeasurement(view)) / 2;
        while (startPosition < getItemCount() && startX <= orientationHelper.getTotalSpace()) {
            view = recycler.getViewForPosition(startPosition);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            startX += layoutItem(view, startX);
            startPosition++;
        }
        layoutDone = true;
    }

    public final int layoutItem(View child, int startX) {
        // Every item gets the width of the item measured first in fillLayout, whatever its own
        // measured width.
        layoutDecoratedWithMargins(child, startX, getCenteredTop(child), startX + itemWidth, getCenteredTop(child) + getDecoratedMeasuredHeight(child));
        return itemWidth;
    }

    /**
     * A positive dx moves content left and fills on the right, and a negative dx does the reverse;
     * the return value is the distance actually shifted.
     */
    public final int doScroll(int dx, RecyclerView.Recycler recycler) {
        int realScroll = dx;
        if (dx > 0) {
            realScroll = fillRight(dx, recycler, realScroll);
        }
        if (dx < 0) {
            realScroll = fillLeft(dx, recycler, realScroll);
        }
        return realScroll;
    }

    /**
     * Removes children that would lie fully outside the space after shifting by delta: with delta
     * 50, a child whose right edge is 30 would end at -20 and is recycled.
     */
    public final void recycleInvisibleItems(RecyclerView.Recycler recycler, int delta) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (delta > 0) {
                if (getDecoratedRight(child) - delta < 0) {
                    removeAndRecycleView(child, recycler);
                }
            } else if (getDecoratedLeft(child) - delta > orientationHelper.getTotalSpace()) {
                removeAndRecycleView(child, recycler);
            }
        }
    }

    public final int fillRight(int dx, RecyclerView.Recycler recycler, int realScroll) {
        recycleInvisibleItems(recycler, dx);
        View rightChild = getChildAt(getChildCount() - 1);
        int toRight = getDecoratedRight(rightChild);
        // Keeps appending while the shifted right edge stays inside the space. In infinite mode
        // the next position wraps modulo the count, so after item 2 of 3 comes item 0. In finite
        // mode appending stops after the last item.
        while (toRight - dx <= orientationHelper.getTotalSpace() && (infinite || getPosition(rightChild) != getItemCount() - 1)) {
            int lastPos = getPosition(rightChild);
            int newPos = (lastPos + 1) % getItemCount();
            rightChild = recycler.getViewForPosition(infinite ? newPos : lastPos + 1);
            addView(rightChild);
            measureChildWithMargins(rightChild, 0, 0);
            layoutDecoratedWithMargins(rightChild, toRight, getCenteredTop(rightChild), toRight + getDecoratedMeasuredWidth(rightChild), getCenteredTop(rightChild) + getDecoratedMeasuredHeight(rightChild));
            rightChild = getChildAt(getChildCount() - 1);
            toRight = getDecoratedRight(rightChild);
        }
        View lastChild = getChildAt(getChildCount() - 1);
        int lastLeft = getDecoratedLeft(lastChild);
        int lastPos = getPosition(lastChild);
        // If the rightmost child is the last item and its left edge would pass 0, the shift is cut
        // to that left offset, e.g. a left of 300 with dx 500 scrolls only 300.
        if (lastPos == getItemCount() - 1 && lastLeft - dx < 0) {
            realScroll = lastLeft;
        }
        offsetChildrenHorizontal(-realScroll);
        return realScroll;
    }

    public final int fillLeft(int dx, RecyclerView.Recycler recycler, int realScroll) {
        recycleInvisibleItems(recycler, dx);
        View leftChild = getChildAt(0);
        int toLeft = getDecoratedLeft(leftChild);
        // Mirrors fillRight: prepends items at index 0 while the shifted left edge stays at or
        // beyond the left padding, wrapping from item 0 to the last item in infinite mode.
        while (toLeft - dx >= getPaddingLeft() && (infinite || getPosition(leftChild) != 0)) {
            int lastPos = getPosition(leftChild);
            int newPos = (lastPos - 1 + getItemCount()) % getItemCount();
            leftChild = recycler.getViewForPosition(infinite ? newPos : lastPos - 1);
            addView(leftChild, 0);
            measureChildWithMargins(leftChild, 0, 0);
            layoutDecoratedWithMargins(leftChild, toLeft - getDecoratedMeasuredWidth(leftChild), getCenteredTop(leftChild), toLeft, getCenteredTop(leftChild) + getDecoratedMeasuredHeight(leftChild));
            leftChild = getChildAt(0);
            toLeft = getDecoratedLeft(leftChild);
        }
        leftChild = getChildAt(0);
        // toLeft is reused here to hold the right edge of the leftmost child.
        toLeft = getDecoratedRight(leftChild);
        int lastPos = getPosition(leftChild);
        // If that child is item 0 and the shift would carry its right edge past the space, the
        // shift is cut so the edge lands on the end: with 1000 px of space, a right edge of 900
        // and dx -200, the shift becomes -100.
        if (lastPos == 0 && Math.abs(dx) + toLeft > orientationHelper.getTotalSpace()) {
            realScroll = -(orientationHelper.getTotalSpace() - toLeft);
        }
        offsetChildrenHorizontal(-realScroll);
        return realScroll;
    }


    @Override
    public boolean canScrollHorizontally() {
        // With zero or one item, no horizontal scroll is offered.
        return getItemCount() > 1;
    }

    /**
     * 获得当前布局的第一个位置
     *
     * @return 返回正确位置或RecyclerView.NO_POSITION
     */
    public int getCurrentPosition() {
        // Children are checked in order, and the first one that lies fully inside the space or
        // straddles its start edge is returned. A partly shown item on the left is therefore
        // reported before a later, fully visible one.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (getDecoratedLeft(child) >= orientationHelper.getStartAfterPadding()
                    && getDecoratedRight(child) <= orientationHelper.getStartAfterPadding()
                    + orientationHelper.getTotalSpace()) {
                return getPosition(child);
            } else if (getDecoratedLeft(child) < orientationHelper.getStartAfterPadding()
                    && getDecoratedRight(child) > orientationHelper.getStartAfterPadding()) {
                return getPosition(child);
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * 返回下一个item的索引，最后一项之后回到第一项
     *
     * @return 返回一个正确的位置或RecyclerView.NO_POSITION
     */
    public int getNextPosition() {
        int currentPosition = getCurrentPosition();
        if (currentPosition >= 0) {
            if (currentPosition == getItemCount() - 1) {
                currentPosition = 0;
            } else {
                currentPosition++;
            }
        } else {
            return RecyclerView.NO_POSITION;
        }
        return currentPosition;
    }


    public static class SavedState implements Parcelable {

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public int position;

        public SavedState() {

        }

        public SavedState(Parcel in) {
            position = in.readInt();
        }

        public SavedState(SavedState other) {
            position = other.position;
        }


        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(position);
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    public void setInfinite(boolean infinite) {
        this.infinite = infinite;
        layoutDone = false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        fillLayout(recycler, state);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        orientationHelper.onLayoutComplete();
        // Clearing both here makes a scrollToPosition or restored state apply to one layout only.
        pendingPosition = RecyclerView.NO_POSITION;
        pendingState = null;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        if (state instanceof SavedState) {
            pendingState = (SavedState) state;
            requestLayout();
        }
    }

    @Nullable
    @Override
    public Parcelable onSaveInstanceState() {
        // Only the current position is saved; it is NO_POSITION when no child qualifies.
        SavedState savedState = new SavedState();
        savedState.setPosition(getCurrentPosition());
        return savedState;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return doScroll(dx, recycler);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        return null;
    }


    @Override
    public void scrollToPosition(int position) {
        pendingPosition = position;
        if (pendingState != null) {
            pendingState.setPosition(RecyclerView.NO_POSITION);
        }
        // Clearing layoutDone forces fillLayout past its early return on the requested layout.
        layoutDone = false;
        requestLayout();
    }


    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (!infinite && (position < 0 || position > getItemCount() - 1)) {
            return;
        }
        if (getItemCount() == 0) {
            return;
        }
        if (infinite || getItemCount() > 0) {
            // Wraps the target into 0..count-1, so -1 becomes count-1; a count of 0 never
            // reaches this point.
            position = (position % getItemCount() + getItemCount()) % getItemCount();
        }
        recyclerView.requestFocus();
        int scrolled = 0;
        int currentPosition = getCurrentPosition();
        View child = findViewByPosition(currentPosition);
        // Distances are measured from the start edge to the current child. Going from the last
        // item to item 0 in infinite mode scrolls by the current child's right edge, since item 0
        // is laid out next on the right; a child spanning 0..800 gives 800.
        if (currentPosition == getItemCount() - 1 && position == 0 && infinite) {
            if (child == null) {
                scrolled = itemWidth;
            } else {
                scrolled = getDecoratedRight(child) - orientationHelper.getStartAfterPadding();
            }
        } else if (child == null) {
            scrolled = itemWidth * (position - currentPosition);
        } else if (position <= currentPosition) {
            // Moving backwards: current 3 with left edge -50, target 1 and itemWidth 800 gives -50
            // + 800 * -2 = -1650.
            scrolled = (getDecoratedLeft(child) - orientationHelper.getStartAfterPadding()) + itemWidth * (position - currentPosition);
        } else if (position - currentPosition > 1) {
            // Moving forward by more than one: the rest of the current item plus the whole items
            // in between, e.g. right edge 750 and a target two ahead gives 750 + 800 = 1550.
            scrolled = (getDecoratedRight(child) - orientationHelper.getStartAfterPadding()) + itemWidth * (position - currentPosition - 1);
        } else {
            scrolled = getDecoratedRight(child) - orientationHelper.getStartAfterPadding();
        }
        // Drives RecyclerView's internal flinger through reflection to scroll by the computed
        // distance over SMOOTH_SCROLL_DURATION ms. If the field or method is not found, the
        // exception is caught and no scroll happens.
        try {
            Field field = RecyclerView.class.getDeclaredField("mViewFlinger");
            field.setAccessible(true);
            Object mViewFlinger = field.get(recyclerView);
            Method method = mViewFlinger.getClass().getDeclaredMethod("smoothScrollBy", int.class, int.class, int.class);
            method.invoke(mViewFlinger, scrolled, 0, SMOOTH_SCROLL_DURATION);
        } catch (Exception e) {
        }
    }
}
