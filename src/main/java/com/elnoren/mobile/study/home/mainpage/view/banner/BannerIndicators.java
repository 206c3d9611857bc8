/*
 * Row of small pill-shaped page indicators for a banner. setIndicatorCount rebuilds the row with
 * the first indicator selected and wider. setSelectIndicator later moves the selection, resizing
 * only the indicator that loses it and the one that gains it. Sizes are held in dp and converted
 * to pixels through DimensionUtils only when indicators are built or resized, so size setters
 * affect later calls only. Colors are parsed from their strings at every draw, so color setters
 * take effect on the next redraw.
 */
package com.elnoren.mobile.study.home.mainpage.view.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.elnoren.android.util.DimensionUtils;

public class BannerIndicators extends LinearLayout {
    public String normalColor = "#FFFFFF";
    public String selectedColor = "#3D97D6";
    /**
     * 设为View的宽度的值,单位dp
     */
    public float selectedWidth = 8;
    public float indicatorWidth = 5;
    public float indicatorHeight = 5;
    public float indicatorMargin = 10;

    public BannerIndicators(Context context) {
        this(context, null);
    }

    public BannerIndicators(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerIndicators(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    public boolean isIndicatorVisible() {
        return getVisibility() == View.VISIBLE;
    }

    public void setIndicatorCount(int indicatorCount) {
        // With zero or one page the row is hidden and the method returns before removing children,
        // so indicators from an earlier count stay attached but unseen.
        if (indicatorCount <= 1) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        removeAllViews();
        for (int i = 0; i < indicatorCount; i++) {
            View indicatorView = new IndicatorView(getContext());
            LinearLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.width = (int) DimensionUtils.dpToPx(getContext(), i == 0 ? selectedWidth : indicatorWidth);
            layoutParams.height = (int) DimensionUtils.dpToPx(getContext(), indicatorHeight);
            // Every indicator, including the first, gets a left margin, so the row begins with one
            // margin of space.
            layoutParams.leftMargin = (int) DimensionUtils.dpToPx(getContext(), indicatorMargin);
            indicatorView.setLayoutParams(layoutParams);
            indicatorView.setSelected(i == 0);
            addView(indicatorView);
        }
    }

    public void setIndicatorHeight(float indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
    }

    public void setIndicatorMargin(float indicatorMargin) {
        this.indicatorMargin = indicatorMargin;
    }

    public void setIndicatorSelectedWidth(float indicatorSelectedWidth) {
        this.selectedWidth = indicatorSelectedWidth;
    }

    public void setIndicatorWidth(float indicatorWidth) {
        this.indicatorWidth = indicatorWidth;
    }

    public void setNormalColor(String normalColor) {
        this.normalColor = normalColor;
    }

    /**
     * Example with three indicators, index 0 selected, and currentPosition 2: child 0 shrinks to
     * indicatorWidth, child 2 grows to selectedWidth, and child 1 keeps its width; the selected
     * flags are then set to match.
     */
    public void setSelectIndicator(int currentPosition) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.isSelected() && currentPosition != i) {
                ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                layoutParams.width = (int) DimensionUtils.dpToPx(getContext(), indicatorWidth);
                child.setLayoutParams(layoutParams);
            }
            if (!child.isSelected() && currentPosition == i) {
                ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                layoutParams.width = (int) DimensionUtils.dpToPx(getContext(), selectedWidth);
                child.setLayoutParams(layoutParams);
            }
            getChildAt(i).setSelected(currentPosition == i);
        }
        requestLayout();
    }

    public void setSelectedColor(String selectedColor) {
        this.selectedColor = selectedColor;
    }

    public class IndicatorView extends View {
        public Paint paint;
        public RectF rect;

        public IndicatorView(Context context) {
            super(context);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            rect = new RectF();
        }

        /**
         * Color.parseColor throws on a string it cannot parse, so both color fields must hold
         * values it accepts, such as #RRGGBB.
         */
        public final int getIndicatorColor() {
            return isSelected() ? Color.parseColor(selectedColor) : Color.parseColor(normalColor);
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            paint.setColor(getIndicatorColor());
            canvas.save();
            rect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
            // Using half the height as both corner radii rounds the short ends fully, so an 8dp by
            // 5dp indicator becomes a pill with 2.5dp ends.
            canvas.drawRoundRect(rect, getMeasuredHeight() * 1.0f / 2, getMeasuredHeight() * 1.0f / 2, paint);
            canvas.restore();
        }
    }
}
