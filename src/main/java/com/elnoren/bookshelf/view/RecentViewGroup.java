/*
 * Shows the views an adapter supplies as one row that is centred horizontally and sits on the
 * bottom edge, with each child overlapping the next by overlappedWidth pixels. Setting an adapter
 * registers an AdapterDataObserver, and every change or invalidation rebuilds all the children
 * from scratch. Each new view is inserted at index 0, so adapter order is reversed on screen.
 * Clicking a child that is itself an OnClickListener first plays a short slide and then forwards
 * the click to that child. The group takes the full size its parent offers and measures children
 * against the same specs unless they fix their own size.
 */
package com.elnoren.bookshelf.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;

import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class RecentViewGroup extends ViewGroup {

    /**
     * Pixel default for both overlap and slide distance when the XML attributes leave them out.
     */
    public static final int DEFAULT_SPACING = 40;
    public BaseAdapter adapter;
    public int overlappedWidth;
    public AdapterDataObserver dataObserver;
    public int moveDistance;

    public RecentViewGroup(Context context) {
        super(context);
        readAttributes(null);
    }

    public RecentViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public RecentViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    /**
     * Static forwarding entry points for the data observer and the per-child click listeners.
     */
    public static void onDataChanged(RecentViewGroup recentViewGroup) {
        recentViewGroup.rebuildChildren();
    }

    public static void onChildClicked(RecentViewGroup recentViewGroup, View view) {
        recentViewGroup.slideOutAndClick(view);
    }

    private int getChildTotalWidth() {
        int childCount = getChildCount();
        int totalWidth = 0;
        for (int i = 0; i < childCount; i++) {
            totalWidth += getChildAt(i).getMeasuredWidth();
        }
        return totalWidth;
    }

    public final void rebuildChildren() {
        // Pending or filled-after slides on the old children are cleared before they are detached.
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            View childAt = getChildAt(i);
            childAt.clearAnimation();
        }
        removeAllViews();

        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            // convertView is always null, so the adapter builds a fresh view for every position on
            // every change.
            View view = adapter.getView(i, null, this);
            // Only views that implement OnClickListener get the wrapper, because slideOutAndClick
            // casts the child to OnClickListener to deliver the click.
            if (view instanceof OnClickListener) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        RecentViewGroup.onChildClicked(RecentViewGroup.this, v);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
            view.clearAnimation();
            // With three items, position 2 ends up as child 0 and is laid out rightmost. Position
            // 0 becomes the last child: leftmost and drawn on top.
            addView(view, 0);
        }
        requestLayout();
    }

    public final void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RecentViewGroup);
            // Dimensions are truncated to whole pixels by the int cast.
            overlappedWidth = (int) a.getDimension(R.styleable.RecentViewGroup_overlappedWidth, DEFAULT_SPACING);
            moveDistance = (int) a.getDimension(R.styleable.RecentViewGroup_moveDistance, DEFAULT_SPACING);
            a.recycle();
        } else {
            // moveDistance is not set on this path and keeps its field default of 0.
            overlappedWidth = DEFAULT_SPACING;
        }
    }

    /**
     * UNSPECIFIED gives 0; EXACTLY and AT_MOST both take the full offered size, whatever the
     * content.
     */
    public final int measureHeight(int pHeightMeasureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(pHeightMeasureSpec);
        int specSize = MeasureSpec.getSize(pHeightMeasureSpec);
        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        }

        return result;
    }

    /**
     * Same rule as measureHeight: UNSPECIFIED gives 0, otherwise the offered size.
     */
    public final int measureWidth(int pWidthMeasureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(pWidthMeasureSpec);
        int specSize = MeasureSpec.getSize(pWidthMeasureSpec);
        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        }

        return result;
    }

    public final void slideOutAndClick(final View child) {
        // The last child is the leftmost and topmost one, and it gets its click at once, with no
        // slide.
        if (child.equals(getChildAt(getChildCount() - 1))) {
            ((OnClickListener) child).onClick(child);
            return;
        }
        AnimationSet animationSet = new AnimationSet(false);
        final View targetView;
        Animation translateAnimation;
        // Tapping child 0, the rightmost, slides child 1 left by moveDistance. Tapping any other
        // child slides that child right.
        if (child.equals(getChildAt(0)) && getChildCount() > 1) {
            targetView = getChildAt(1);
            translateAnimation = new TranslateAnimation(0, -moveDistance, 0, 0);
        } else {
            targetView = child;
            translateAnimation = new TranslateAnimation(0, moveDistance, 0, 0);
        }
        translateAnimation.setDuration(400);
        // fillAfter leaves the view shifted after 400 ms, until rebuildChildren clears its
        // animation.
        translateAnimation.setFillAfter(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            // The tapped child receives its click only once the slide has finished.
            @Override
            public void onAnimationEnd(Animation animation) {
                ((OnClickListener) child).onClick(child);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        targetView.startAnimation(animationSet);
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void measureChildren(int widthMeasureSpec, int heightMeasureSpec) {
        int size = getChildCount();

        for (int i = 0; i < size; ++i) {
            View child = this.getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            int childWidthSpec = widthMeasureSpec;
            int childHeightSpec = heightMeasureSpec;
            // Only positive sizes are forced as EXACTLY. MATCH_PARENT (-1), WRAP_CONTENT (-2) and
            // 0 fall through to the group's own specs, padding included.
            if (lp != null) {
                if (lp.height > 0) {
                    int maxChildHeight = lp.height;
                    childHeightSpec = MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY);
                }

                if (lp.width > 0) {
                    int maxChildWidth = lp.width;
                    childWidthSpec = MeasureSpec.makeMeasureSpec(maxChildWidth, MeasureSpec.EXACTLY);
                }
            }

            // GONE children are not measured here, but onLayout and getChildTotalWidth still count
            // their measured widths.
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }

    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingBottom = getPaddingBottom();
        // Children share one bottom line just above the bottom padding; the other paddings are
        // ignored.
        int actualHeight = (b - t) - paddingBottom;
        // Centres the row: span = total widths minus (count-1)*overlap. E.g. width 500, three
        // 100px children, overlap 40: span 220, so the first right edge is (r-l)-140.
        int rightBoundary = (r - l) - ((r - l - (getChildTotalWidth() - ((getChildCount() - 1) * overlappedWidth))) >> 1);
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            View child = getChildAt(i);
            int left = rightBoundary - child.getMeasuredWidth();
            child.layout(left, actualHeight - child.getMeasuredHeight(), rightBoundary, actualHeight);
            // Continuing the 500-wide example, the children cover 260–360, 200–300 and 140–240.
            rightBoundary = left + overlappedWidth;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * The new adapter must be non-null. notifyDataSetChanged fires onChanged at once, which builds
     * the children before the layout request.
     */
    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null && dataObserver != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }

        this.adapter = adapter;
        dataObserver = new AdapterDataObserver();
        this.adapter.registerDataSetObserver(dataObserver);
        this.adapter.notifyDataSetChanged();
        requestLayout();
    }

    /**
     * Both callbacks do the same full rebuild; there is no incremental update.
     */
    public class AdapterDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            RecentViewGroup.onDataChanged(RecentViewGroup.this);
        }

        @Override
        public void onInvalidated() {
            RecentViewGroup.onDataChanged(RecentViewGroup.this);
        }
    }
}
