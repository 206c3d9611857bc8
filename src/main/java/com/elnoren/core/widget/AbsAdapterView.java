/*
 * Grid-style AdapterView base. It sizes itself from its measure spec and splits the child area
 * into columns, and it leaves child measuring and placement to the onMeasureChildren and
 * onLayoutChildren hooks. Removing a child slides the children next to it into the freed slots
 * with staggered translate animations, which share one AtomicInteger counter. The flags bitmask
 * ties these paths together: FLAG_ANIMATING makes onLayout defer until that counter drains, and
 * FLAG_DATA_CHANGED, set by the adapter observer on invalidation, forces the next layout pass.
 * onMeasure runs computeColumnLayout before children are measured, because that call fills
 * numColumns, columnWidth and itemSpacing.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.gartetor.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class AbsAdapterView<T extends Adapter> extends AdapterView<T> {
    /**
     * Slide length in milliseconds; each further child in one removal starts ANIMATION_OFFSET_STEP
     * ms later than the previous one, so the fourth child (offset 3) waits 135 ms.
     */
    public static final int ANIMATION_DURATION                  = 185;
    public static final int ANIMATION_OFFSET_STEP               = 45;
    public static final int FLAG_NONE                           = 0x0000;
    public static final int FLAG_COLUMN_WIDTH_AUTO              = 0x0001;
    public static final int FLAG_ANIMATING                      = 0x0002;
    public static final int FLAG_LAYOUT_PENDING                 = 0x0004;
    public static final int FLAG_DATA_CHANGED                   = 0x0008;
    /**
     * Bit set of the FLAG_ values: COLUMN_WIDTH_AUTO comes from a zero columnWidth attribute,
     * ANIMATING and LAYOUT_PENDING from removal slides, and DATA_CHANGED from the adapter
     * observer.
     */
    public              int flags;
    public              int numColumns;
    public              int columnWidth;
    public              int horizontalSpacing;
    public              int itemSpacing;
    public              T                adapter;
    public              DataSetObserver  dataSetObserver;
    public              Interpolator     interpolator;
    public              int              measuredHeight;
    public              int              measuredWidth;
    public              int              minHeight;
    public              int              minWidth;

    /**
     * Reads no attributes, so sizes and flags stay zero and interpolator stays null until
     * setTranslateAnimationInterpolator is called.
     */
    public AbsAdapterView(Context context) {
        super(context);
    }

    public AbsAdapterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AbsAdapterView, defStyle, 0);
        horizontalSpacing = a.getDimensionPixelSize(R.styleable.AbsAdapterView_horizontalSpacing, 0);
        columnWidth = a.getDimensionPixelSize(R.styleable.AbsAdapterView_columnWidth, 0);
        numColumns = a.getInteger(R.styleable.AbsAdapterView_numColumns, 0);
        // A missing or zero columnWidth attribute marks the width as automatic;
        // computeColumnLayout then resets it to the full child area width on each measure.
        if (columnWidth == 0) {
            flags |= FLAG_COLUMN_WIDTH_AUTO;
        }
        // Falls back to the platform linear interpolator when the attribute is not set.
        int animRes = a.getResourceId(R.styleable.AbsAdapterView_translateAnimationInterpolator, android.R.anim.linear_interpolator);
        loadTranslateAnimationInterpolator(context, animRes);
        minWidth = a.getDimensionPixelSize(R.styleable.AbsAdapterView_android_minWidth, 0);
        minHeight = a.getDimensionPixelSize(R.styleable.AbsAdapterView_android_minHeight, 0);
        a.recycle();
    }

    /**
     * Every addView overload ends in addView(child, index, params), in place of AdapterView's
     * versions, which throw UnsupportedOperationException. A child without params gets the
     * defaults, and a null default is rejected here rather than failing later in layout.
     */
    @Override
    public void addView(View child, int index) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = generateDefaultLayoutParams();
            if (params == null) {
                throw new IllegalArgumentException("generateDefaultLayoutParams() cannot return null");
            }
        }
        addView(child, index, params);
    }

    @Override
    public void addView(View child, int width, int height) {
        LayoutParams params = generateDefaultLayoutParams();
        params.width = width;
        params.height = height;
        addView(child, -1, params);
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        addViewInLayout(child, index, params, false);
        requestLayout();
        invalidate();
    }

    @Override
    public void addView(View child, LayoutParams params) {
        addView(child, -1, params);
    }

    @Override
    public void addView(View child) {
        addView(child, -1);
    }

    /**
     * Builds a slide of child by (tX, tY) pixels, delayed animationOffset steps after startTime.
     * fillAfter keeps the child drawn at its moved spot until the listener lays it out for real at
     * (left, top, right, bottom), the slot it moved into.
     */
    public final Animation createItemAnimation(final AtomicInteger counter, int animationOffset, long startTime, final View child, int left, int top,
                                            int right, int bottom, int tX, int tY) {
        final int l = left;
        final int t = top;
        final int r = right;
        final int b = bottom;
        Animation animation = new TranslateAnimation(0, tX, 0, tY);
        animation.setStartTime(startTime);
        animation.setStartOffset(animationOffset * ANIMATION_OFFSET_STEP);
        animation.setDuration(ANIMATION_DURATION);
        animation.setFillAfter(true);
        animation.setInterpolator(interpolator);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Decrementing before the check lets the last slide to end see zero and release
                // FLAG_ANIMATING. Clearing the animation before layout keeps the kept translation
                // from shifting the new position a second time.
                counter.addAndGet(-1);
                child.clearAnimation();
                child.layout(l, t, r, b);
                onAnimationsFinished(counter);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        return animation;
    }

    /**
     * Runs once per finished slide and once right after a batch is counted. When nothing is left
     * running it clears FLAG_ANIMATING and requests layout, so a pass that onLayout skipped during
     * the slides now runs.
     */
    public void onAnimationsFinished(AtomicInteger counter) {
        if (counter.get() == 0) {
            flags &= (~FLAG_ANIMATING);
            requestLayout();
            invalidate();
        }
    }

    public void onLayoutChildren() {
    }

    public void onMeasureChildren(int widthMeasureSpec, int heightMeasureSpec) {
    }

    /**
     * Example with childAreaWidth 1000 and horizontalSpacing 20. With a fixed columnWidth of 300:
     * numColumns = 1020 / 320 = 3 and itemSpacing = (1000 - 900 - 40) / 3 = 20. In auto mode
     * columnWidth becomes 1000, which gives one column and an itemSpacing of 0.
     */
    public void computeColumnLayout(int childAreaWidth) {

        // first estimate the number of columns we can fit at the column width
        if ((flags & FLAG_COLUMN_WIDTH_AUTO) != 0) {
            columnWidth = childAreaWidth;
        }
        if (numColumns == 0) {
            numColumns = (childAreaWidth + horizontalSpacing) / (columnWidth + horizontalSpacing);
        } else {
            // Once numColumns is nonzero, either from the attribute or from an earlier call, this
            // branch runs instead; it sets columnWidth to half the width less one spacing, (1000 -
            // 20) / 2 = 490 in the example above.
            columnWidth = (childAreaWidth - horizontalSpacing) / 2;
        }
        if (numColumns >= 1) {
            itemSpacing = (childAreaWidth - (numColumns * columnWidth) - ((numColumns - 1) * horizontalSpacing)) / numColumns;
        } else {
            // A column wider than the area, such as 1100 in 1000, yields zero columns and lands
            // here, as does a negative numColumns attribute.
            throw new IllegalArgumentException("ColumnWidth is too large.");
        }
    }

    @Override
    public boolean canAnimate() {
        return getLayoutAnimation() != null && getItemCount() > 0;
    }

    /**
     * Needs at least one child and a non-empty relatedViews, because child 0 and the first or last
     * related view are read unguarded. The DOWN case is chosen only when the first child is wholly
     * clipped and the last child is not; in it, children before the last removed view each move
     * into the slot of the child after them. Otherwise children after the first removed view each
     * move back into the slot before them.
     */
    public void animateRemoveViews(final View[] relatedViews) {
        final int count = getChildCount();
        Direct direct = null;
        Direct direct_up = Direct.UP;
        View v = getChildAt(0);
        Rect rc = new Rect();
        if (!v.getLocalVisibleRect(rc) && getChildAt(count - 1).getLocalVisibleRect(rc)) {
            direct = Direct.DOWN;
        } else {
            direct = direct_up;
        }
        final long startTime = SystemClock.currentThreadTimeMillis();
        // Set up front so onLayout does not reposition children while the slides run.
        flags |= FLAG_ANIMATING;
        final ArrayList<AnimatedChild> animatedChilds = new ArrayList<AnimatedChild>();
        AtomicInteger animationCounter = new AtomicInteger();
        int numChildrenToAnim = getNumChildrenToAnim();
        if (direct == direct_up) {
            int visibleIndex = 0;
            View targetView = relatedViews[visibleIndex];
            Rect targetRect = new Rect();
            Rect rect = new Rect();

            targetView.getHitRect(targetRect);
            // getPositionForView gives -1 when targetView is not found, and then nothing is
            // animated.
            int index = getPositionForView(targetView);
            if (index != -1) {
                // Example removing child 2 of children 0..5. At i = 2 the loop meets the removed
                // view and only advances the target to the next removed view. Child 3 slides into
                // child 2's rect, the target rect then becomes child 3's rect for child 4, and so
                // on, each slide one stagger step later.
                for (int i = index; i < count; i++) {
                    View child = getChildAt(i);
                    if (targetView != child) {
                        child.getHitRect(rect);
                        AnimatedChild animatedChild = new AnimatedChild();
                        animatedChild.animation = createItemAnimation(animationCounter, animatedChilds.size(), startTime, child, targetRect.left,
                                targetRect.top, targetRect.right, targetRect.bottom, targetRect.left - rect.left, targetRect.top - rect.top);
                        animatedChild.view = child;
                        animatedChilds.add(animatedChild);
                        // Stops once getNumChildrenToAnim slides are built; children past the cap
                        // get no animation.
                        if (animatedChilds.size() >= numChildrenToAnim) {
                            break;
                        } else {
                            getChildAt(animatedChilds.size() + index).getHitRect(targetRect);
                        }

                    } else {
                        visibleIndex++;
                        if (visibleIndex < relatedViews.length) {
                            targetView = relatedViews[visibleIndex];
                        }
                    }
                }
            }
        } else if (direct == Direct.DOWN) {
            int visibleIndex = relatedViews.length - 1;
            View targetView = relatedViews[visibleIndex];
            Rect targetRect = new Rect();
            Rect rect = new Rect();

            targetView.getHitRect(targetRect);
            int index = getPositionForView(targetView);
            if (index != -1) {
                // Mirror of the upward walk, going from the last removed view toward child 0.
                for (int i = index; i >= 0; i--) {
                    View child = getChildAt(i);
                    if (targetView != child) {
                        child.getHitRect(rect);
                        AnimatedChild animatedChild = new AnimatedChild();
                        animatedChild.animation = createItemAnimation(animationCounter, animatedChilds.size(), startTime, child, targetRect.left,
                                targetRect.top, targetRect.right, targetRect.bottom, targetRect.left - rect.left, targetRect.top - rect.top);
                        animatedChild.view = child;
                        animatedChilds.add(animatedChild);
                        if (animatedChilds.size() >= numChildrenToAnim) {
                            break;
                        } else {
                            getChildAt(index - animatedChilds.size()).getHitRect(targetRect);
                        }
                    } else {
                        visibleIndex--;
                        if (visibleIndex >= 0) {
                            targetView = relatedViews[visibleIndex];
                        }
                    }
                }
            }
        }

        // The counter is set only after every slide is built, and each listener decrements it
        // once.
        animationCounter.set(animatedChilds.size());

        // With no children to slide the counter is already zero, so FLAG_ANIMATING is cleared at
        // once; otherwise this call does nothing.
        onAnimationsFinished(animationCounter);
        // The removed views are detached only after their rects and positions were read above, and
        // before any slide starts.
        for (View view : relatedViews) {
            view.invalidate();
            removeViewInLayout(view);
        }
        for (AnimatedChild animation : animatedChilds) {
            animation.start();
        }
    }

    public enum Direct {
        UP, DOWN;
    }

    public void loadTranslateAnimationInterpolator(Context context, int interpolatorResId) {
        setTranslateAnimationInterpolator(AnimationUtils.loadInterpolator(context, interpolatorResId));
    }

    public T getAdapter() {
        return adapter;
    }

    public int getItemCount() {
        if (adapter != null) {
            return adapter.getCount();
        } else {
            return 0;
        }
    }

    public int getNumChildrenToAnim() {
        // With 3 columns the cap is 24 children. With numColumns 0 the cap is 0, yet one slide is
        // still built before the size check stops the loop.
        return numColumns * 8; // by default animates up to 8 rows of the grid
    }

    @Override
    public View getSelectedView() {
        // Selection is not supported; setSelection throws the same way.
        throw new UnsupportedOperationException();
    }

    @Override
    public int getSuggestedMinimumHeight() {
        // Returns the android:minHeight and android:minWidth values read in the constructor;
        // onMeasure raises its size to them.
        return minHeight;
    }

    @Override
    public int getSuggestedMinimumWidth() {
        return minWidth;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Layout work runs only when the bounds changed, the adapter was invalidated, or a layout
        // was requested.
        if (changed || (flags & FLAG_DATA_CHANGED) != 0 || isLayoutRequested()) {
            if ((flags & FLAG_ANIMATING) != 0) {
                // While slides run the pass is only marked pending, and FLAG_DATA_CHANGED is kept,
                // so the change is handled by the layout that onAnimationsFinished requests.
                flags |= FLAG_LAYOUT_PENDING;
                return;
            }
            if (getVisibility() == VISIBLE) {
                onLayoutChildren();
            }
            // Cleared even when the view is not VISIBLE and onLayoutChildren was skipped.
            flags = flags & (~FLAG_DATA_CHANGED);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Sizes are taken from the specs whatever their mode, and only the minimums below raise
        // them.
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Width left for columns: the measured width minus the vertical scrollbar and the
        // horizontal padding. When it is not positive, the columns and children stay as they were.
        final int childAreaWidth = measuredWidth - getVerticalScrollbarWidth() - getPaddingLeft() - getPaddingRight();

        if (childAreaWidth > 0) {
            computeColumnLayout(childAreaWidth);
            // measure children that fill the grid
            if (getVisibility() == VISIBLE) {
                onMeasureChildren(widthMeasureSpec, heightMeasureSpec);
            }

            // remove extraneous views
            int count = getChildCount();
            int needCount = getItemCount();
            // Extra children are dropped without animation: 10 children with 7 items removes 3,
            // starting at index 7.
            if (needCount < count) {
                removeViewsInLayout(needCount, count - needCount);
            }
        }
        measuredWidth = Math.max(measuredWidth, getSuggestedMinimumWidth());
        measuredHeight = Math.max(measuredHeight, getSuggestedMinimumHeight());
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public void removeAllViews() {
        removeAllViewsInLayout();
    }

    @Override
    public void removeView(View child) {
        // Removal always goes through the slide animation; the child is detached at once, and its
        // neighbours move over the slide duration plus the stagger.
        animateRemoveViews(new View[]{child});
    }

    /**
     * The new adapter must not be null, because its observer is registered before it is stored.
     * The old adapter is unregistered first so it stops notifying this view. No layout is
     * requested here.
     */
    public void setAdapter(T adapter) {
        if (this.adapter != null && dataSetObserver != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        dataSetObserver = new AdapterDataObserver();
        adapter.registerDataSetObserver(dataSetObserver);
        this.adapter = adapter;
    }

    @Override
    public void setSelection(int position) {
        throw new UnsupportedOperationException();
    }

    public void setTranslateAnimationInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /**
     * Pairs a view with its built slide so that all slides can start after the removed views are
     * detached.
     */
    public class AnimatedChild {
        public View      view;
        public Animation animation;

        public void start() {
            view.startAnimation(animation);
        }
    }

    public class AdapterDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // Only onInvalidated marks the data as changed. onChanged requests layout only while
            // an invalidation is still unhandled, so a change notification on its own leaves the
            // current layout in place.
            if ((flags & FLAG_DATA_CHANGED) != 0) {
                requestLayout();
                invalidate();
            }
        }

        @Override
        public void onInvalidated() {
            flags |= FLAG_DATA_CHANGED;
        }
    }
}
