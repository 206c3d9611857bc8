/*
 * Shows a rating from 0 to 10 as five star images in half-star steps and, when the ratable
 * attribute is true, lets touch set it. The attribute constructor builds the stars and precomputes
 * starBounds. onTouchEvent maps x through getRateForX into setRate, which restyles the stars and
 * notifies the listener.
 */
package com.elnoren.mobile.group.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class StarRatingView extends LinearLayout {

    /**
     * Read once at construction. getRateForX subtracts it so that x counts from the first star.
     */
    public int paddingLeft;
    public Drawable fullStarDrawable;
    public Drawable halfStarDrawable;
    public Drawable emptyStarDrawable;
    public List<ImageView> starViews;
    public float starWidth;
    public float halfStarWidth;
    public float starPadding;
    // x boundaries of each half-star step, index = rate
    public float[] starBounds = new float[11];
    public boolean ratable;

    public StarRatingView(Context context) {
        super(context);
    }


    /**
     * Returns the first index whose bound exceeds x, so a negative x gives 0 and an x past
     * starBounds[10] gives 10. With a 40 px star, padding 40/3 and a half width of 20, the bounds
     * start 0, 20, 53.3, 73.3. So an x of 10 after padding gives 1, and an x of 30 gives 2.
     */
    public final int getRateForX(float x) {
        x = x - paddingLeft;
        for (int i = 0; i < starBounds.length; i++) {
            if (starBounds[i] > x) {
                return i;
            }
        }
        return 10;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!ratable) {
            return super.onTouchEvent(event);
        } else {
            // Every event, moves included, sets a rate and is consumed, so dragging updates the
            // stars as it goes.
            final float rateForX = event.getX();
            int rate = getRateForX(rateForX);
            setRate(rate);
            return true;
        }
    }

    public void setOnRateChangeListener(OnRateChangeListener rateListener) {
        this.rateListener = rateListener;
    }

    public OnRateChangeListener rateListener;

    /**
     * Rate 7 gives three full stars, a half star at index 3 and an empty star at index 4; rate 10
     * fills all five. When the view is ratable, the listener fires on each call even if the rate
     * is unchanged.
     */
    public void setRate(int rate) {
        removeAllViews();
        int fullStarNum = rate / 2;
        boolean hasHalf = !(rate % 2 == 0);
        for (int i = 0; i < starViews.size(); i++) {
            if (i < fullStarNum) {
                starViews.get(i).setImageDrawable(fullStarDrawable);
            } else {
                starViews.get(i).setImageDrawable(emptyStarDrawable);
            }
            if (hasHalf && i == fullStarNum) {
                starViews.get(i).setImageDrawable(halfStarDrawable);
            }
            addView(starViews.get(i));
        }
        if (ratable && rateListener != null) {
            rateListener.onRateChanged(rate);
        }
    }

    public StarRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StarRatingView);
        fullStarDrawable = typedArray.getDrawable(R.styleable.StarRatingView_stat_on);
        emptyStarDrawable = typedArray.getDrawable(R.styleable.StarRatingView_stat_off);
        halfStarDrawable = typedArray.getDrawable(R.styleable.StarRatingView_stat_half);
        ratable = typedArray.getBoolean(R.styleable.StarRatingView_ratable, false);
        // Integer division runs before the cast, so a width of 41 gives 20. Construction requires
        // the stat_on drawable.
        halfStarWidth = (float) (fullStarDrawable.getIntrinsicWidth() / 2);
        starWidth = fullStarDrawable.getIntrinsicWidth();
        starPadding = typedArray.getDimension(R.styleable.StarRatingView_star_padding, starWidth / 3);
        paddingLeft = getPaddingLeft();
        starViews = new ArrayList<>();
        for (int i = 0; i < 5; ++i) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i != 0 && i != 4) {
                // The cast binds before the division: a padding of 13.3 becomes 13, then a 6 px
                // margin.
                layoutParams.setMargins((int) starPadding / 2, 0, (int) starPadding / 2, 0);
                starBounds[2 * i] = i * starWidth + i * starPadding;
                starBounds[2 * i + 1] = starBounds[2 * i] + halfStarWidth;
            }

            if (i == 0) {
                layoutParams.setMargins(0, 0, (int) starPadding / 2, 0);
                starBounds[0] = 0;
                starBounds[1] = halfStarWidth;
            }

            if (i == 4) {
                layoutParams.setMargins((int) starPadding / 2, 0, 0, 0);
                starBounds[2 * i] = i * starWidth + i * starPadding;
                starBounds[2 * i + 1] = starBounds[2 * i] + halfStarWidth;
                // Bound 10 lies a quarter star past the middle of the last star. Any x beyond it
                // gives 10.
                starBounds[10] = starBounds[9] + halfStarWidth / 2;
            }
            imageView.setLayoutParams(layoutParams);
            imageView.setImageDrawable(emptyStarDrawable);
            starViews.add(imageView);
            addView(starViews.get(i));
        }
        setOrientation(LinearLayout.HORIZONTAL);
        typedArray.recycle();
    }

    public static interface OnRateChangeListener {
        void onRateChanged(int rate);
    }
}
