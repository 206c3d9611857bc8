/*
 * Shows up to four image tiles inside a square card, arranged according to how many tiles there
 * are. setGroupSize rebuilds the children as ShapeableImageViews whose 1 px margins form 2 px
 * gutters between neighbouring tiles. setGroupResources then hands each existing child index to a
 * caller's binder, and getImageView gives indexed access to the tiles. onMeasure makes the card
 * square and forces each tile to a full or half side. onLayout then places the tiles from those
 * measured sizes and the margins, so it depends on the measure pass having run first.
 */
package com.elnoren.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;

public class GroupImageView extends MaterialCardView {
    /**
     * Holds the size passed to setGroupSize before it is clamped to four.
     */
    public int groupSize;
    /**
     * Kept after setGroupResources but only called there; setGroupSize does not rebind the
     * children it creates.
     */
    public GroupImageBinder binder;

    public interface GroupImageBinder{
        void bind(@NonNull GroupImageView view, int index);
    }

    public GroupImageView(Context context) {
        this(context, null);
    }

    public GroupImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // FrameLayout placement runs first, and every branch below overrides it with explicit
        // child.layout calls; with zero children nothing else happens.
        super.onLayout(changed, l, t, r, b);
        // Children are positioned relative to this view, so the bounds are shifted to start at zero.
        r -= l;
        b -= t;
        l = 0;
        t = 0;
        int count = getChildCount();
        if (count == 1) {
            View child = getChildAt(0);
            ViewGroup.MarginLayoutParams lps = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            // Uses l and t, shifted to this view's own coordinate space, as offsets.
            int childL = l + lps.leftMargin;
            int childT = t + lps.topMargin;
            child.layout(childL, childT, childL + child.getMeasuredWidth(), childT + child.getMeasuredHeight());
        } else if (count == 2) {
            // Two tiles sit on a diagonal, with the second starting right of and below the first.
            // With a 200 px side and the margins from setGroupSize, the first spans (0,0)-(100,99)
            // and the second starts at left 100, top 99+1+1 = 101, ending at (200,200).
            View child = getChildAt(0);
            ViewGroup.MarginLayoutParams childLps = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            int childL = l + childLps.leftMargin;
            int childT = t + childLps.topMargin;
            child.layout(childL, childT, childL + child.getMeasuredWidth(), childT + child.getMeasuredHeight());
            View child1 = getChildAt(1);
            ViewGroup.MarginLayoutParams child1Lps = (ViewGroup.MarginLayoutParams) child1.getLayoutParams();
            int child1L = child.getRight() + childLps.rightMargin + child1Lps.leftMargin;
            int child1T = child.getBottom() + childLps.bottomMargin + child1Lps.topMargin;
            child1.layout(child1L, child1T, child1L + child1.getMeasuredWidth(), child1T + child1.getMeasuredHeight());
        } else if (count == 3) {
            View child = getChildAt(0);
            ViewGroup.MarginLayoutParams childLps = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            // The top tile is centred horizontally by shifting it half its own width: at a 200 px
            // side it is 100 wide, so it spans 50 to 150, above the two bottom tiles.
            int childL = (child.getMeasuredWidth() / 2) + l + childLps.leftMargin;
            int childT = t + childLps.topMargin;
            child.layout(childL, childT, childL + child.getMeasuredWidth(), childT + child.getMeasuredHeight());
            View child1 = getChildAt(1);
            ViewGroup.MarginLayoutParams child1Lps = (ViewGroup.MarginLayoutParams) child1.getLayoutParams();
            int child1L = l + child1Lps.leftMargin;
            int child1T = child.getBottom() + childLps.bottomMargin + child1Lps.topMargin;
            child1.layout(child1L, child1T, child1L + child1.getMeasuredWidth(), child1T + child1.getMeasuredHeight());
            View child2 = getChildAt(2);
            ViewGroup.MarginLayoutParams child2Lps = (ViewGroup.MarginLayoutParams) child2.getLayoutParams();
            // The third tile follows the second horizontally; at a 200 px side the second is 99
            // wide, so this one starts at 99+1+1 = 101 and ends at 200.
            int child2L = child1.getRight() + child1Lps.rightMargin + child2Lps.leftMargin;
            int child2T = child.getBottom() + childLps.bottomMargin + child2Lps.topMargin;
            child2.layout(child2L, child2T, child2L + child2.getMeasuredWidth(), child2T + child2.getMeasuredHeight());
        } else if (count >= 4) {
            View child = getChildAt(0);
            ViewGroup.MarginLayoutParams childLps = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            int childL = l + childLps.leftMargin;
            int childT = t + childLps.topMargin;
            child.layout(childL, childT, childL + child.getMeasuredWidth(), childT + child.getMeasuredHeight());
            View child1 = getChildAt(1);
            ViewGroup.MarginLayoutParams child1Lps = (ViewGroup.MarginLayoutParams) child1.getLayoutParams();
            int child1L = child.getRight() + childLps.rightMargin + child1Lps.leftMargin;
            int child1T = t + child1Lps.topMargin;
            child1.layout(child1L, child1T, child1L + child1.getMeasuredWidth(), child1T + child1.getMeasuredHeight());
            View child2 = getChildAt(2);
            ViewGroup.MarginLayoutParams child2Lps = (ViewGroup.MarginLayoutParams) child2.getLayoutParams();
            int child2L = l + child2Lps.leftMargin;
            int child2T = child.getBottom() + childLps.bottomMargin + child2Lps.topMargin;
            child2.layout(child2L, child2T, child2L + child2.getMeasuredWidth(), child2T + child2.getMeasuredHeight());
            View child3 = getChildAt(3);
            ViewGroup.MarginLayoutParams child3Lps = (ViewGroup.MarginLayoutParams) child3.getLayoutParams();
            int child3L = child2.getRight() + child2Lps.rightMargin + child3Lps.leftMargin;
            int child3T = child1.getBottom() + child1Lps.bottomMargin + child3Lps.topMargin;
            child3.layout(child3L, child3T, child3L + child3.getMeasuredWidth(), child3T + child3.getMeasuredHeight());
            // Children beyond the fourth are placed outside the visible area
            for (int i = 4; i < count;i++){
                child = getChildAt(i);
                // r and b now hold this view's width and height, so these children start exactly
                // at its bottom-right corner.
                child.layout(r, b, r + child.getMeasuredWidth(), b + child.getMeasuredHeight());
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures the children with their MATCH_PARENT params; they are measured again
        // below, and setMeasuredDimension at the end replaces the card's own result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only spec sizes are read, not modes, and the larger one becomes the side of the square:
        // a 300 by 200 spec gives 300 by 300.
        int maxSize = Math.max(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        int count = getChildCount();
        // A single child fills the square less its margins; with zero children the else branch's
        // loop does nothing.
        if (count == 1) {
            View child = getChildAt(0);
            ViewGroup.MarginLayoutParams lps = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            int w = Math.max(0, maxSize - lps.leftMargin - lps.rightMargin);
            int h = Math.max(0, maxSize - lps.topMargin - lps.bottomMargin);
            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        } else {
            // Every other count, including more than four, gives each child half the side less its
            // margins, clamped at zero. A side of 200 with right and bottom margins of 1 gives a
            // 99 by 99 tile.
            int maxSize_2 = maxSize / 2;
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                ViewGroup.MarginLayoutParams lps = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                int w = Math.max(0,maxSize_2 - lps.leftMargin - lps.rightMargin);
                int h = Math.max(0, maxSize_2 - lps.topMargin - lps.bottomMargin);
                child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(maxSize, maxSize);
    }

    /**
     * Calls the binder once per current child, in index order, so setGroupSize must come first. A
     * null binder clears the field and binds nothing.
     */
    public void setGroupResources(@Nullable GroupImageBinder binder){
        this.binder = binder;
        if (this.binder != null) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) this.binder.bind(this, i);
        }
    }

    public void setGroupSize(int size) {
        this.groupSize = size;
        // Larger sizes are clamped to four tiles; zero or a negative size leaves the card empty
        // after removeAllViews.
        if (size > 4) size= 4;
        removeAllViews();
        if (size == 1) {
            ShapeableImageView imageView = new ShapeableImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A single tile has no margins and takes the whole square.
            imageView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(imageView);
        } else if (size == 2) {
            ShapeableImageView imageView = new ShapeableImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // MATCH_PARENT has no lasting effect, since onMeasure sets exact sizes; these params
            // matter for their margins, and they must be MarginLayoutParams because measure and
            // layout cast them.
            final LayoutParams lps = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // This bottom margin and the second tile's top margin separate the diagonal pair by 2
            // px vertically.
            lps.setMargins(0, 0, 0, 1);
            imageView.setLayoutParams(lps);
            addView(imageView);
            imageView = new ShapeableImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final LayoutParams lps2 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lps2.setMargins(0, 1, 0, 0);
            imageView.setLayoutParams(lps2);
            addView(imageView);
        } else if (size == 3) {
            ShapeableImageView imageView = new ShapeableImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final LayoutParams lps = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lps.setMargins(0, 0, 0, 1);
            imageView.setLayoutParams(lps);
            addView(imageView);
            imageView = new ShapeableImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final LayoutParams lps2 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // This right margin and the third tile's left margin leave a 2 px gap between the two
            // bottom tiles.
            lps2.setMargins(0, 1, 1, 0);
            imageView.setLayoutParams(lps2);
            addView(imageView);
            imageView = new ShapeableImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final LayoutParams lps3 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lps3.setMargins(1, 1, 0, 0);
            imageView.setLayoutParams(lps3);
            addView(imageView);
        } else if (size >= 4) {
            ShapeableImageView imageView = new ShapeableImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final LayoutParams lps = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Each grid tile has a 1 px margin on the sides facing its neighbours, giving 2 px
            // gutters in both directions.
            lps.setMargins(0, 0, 1, 1);
            imageView.setLayoutParams(lps);
            addView(imageView);
            imageView = new ShapeableImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final LayoutParams lps2 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lps2.setMargins(1, 0, 0, 1);
            imageView.setLayoutParams(lps2);
            addView(imageView);
            imageView = new ShapeableImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final LayoutParams lps3 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lps3.setMargins(0, 1, 1, 0);
            imageView.setLayoutParams(lps3);
            addView(imageView);
            imageView = new ShapeableImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final LayoutParams lps4 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lps4.setMargins(1, 1, 0, 0);
            imageView.setLayoutParams(lps4);
            addView(imageView);
        }
    }

    @NonNull
    public ImageView getImageView(int index){
        final int count = getChildCount();
        // Valid indices run from zero to the current child count minus one; anything else throws
        // IndexOutOfBoundsException, so before setGroupSize adds children every index throws.
        if (index < 0 || index >= count) throw new IndexOutOfBoundsException();
        // The cast holds for children created by setGroupSize, since ShapeableImageView extends
        // ImageView.
        return (ImageView) getChildAt(index);
    }
}
