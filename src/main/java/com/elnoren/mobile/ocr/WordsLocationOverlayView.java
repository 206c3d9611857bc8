/*
 * Transparent overlay that outlines OCR word boxes in red and shades selected boxes with a
 * translucent red fill. Callers pass lists of Rects. The view copies them into its own two lists
 * and redraws, and every Rect is drawn unchanged in this view's coordinates. The outline list and
 * the selection list are set and cleared independently.
 */
package com.elnoren.mobile.ocr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * OCR词语位置标志框
 */
public class WordsLocationOverlayView extends View {

    /**
     * Outlined boxes. The list is replaced by setLocationList and emptied by clearLocations.
     */
    public List<Rect> locationRects = new ArrayList<>();

    /**
     * Filled boxes. The list is replaced by setSelectedLocationList and emptied by
     * clearSelectedLocations.
     */
    public List<Rect> selectedRects = new ArrayList<>();

    public Paint strokePaint;

    public Paint fillPaint;

    public WordsLocationOverlayView(Context context) {
        super(context);
        initPaints();
    }

    public WordsLocationOverlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public WordsLocationOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public WordsLocationOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    /**
     * Both paints use a 1dp stroke converted to pixels for the current display. At a density of 3
     * it draws 3 pixels wide.
     */
    public final void initPaints() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.RED);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getContext().getResources().getDisplayMetrics()));
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        // An alpha of 48 out of 255 makes the fill about 19% opaque, so the text underneath stays
        // readable.
        fillPaint.setColor(Color.argb(48, 255, 0, 0));
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getContext().getResources().getDisplayMetrics()));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Rect rect : locationRects) {
            canvas.drawRect(rect, strokePaint);
        }
        // Selected fills are drawn after every outline, so they sit on top of the matching red
        // border.
        for (Rect rect : selectedRects) {
            canvas.drawRect(rect, fillPaint);
        }
    }

    public void setLocationList(List<Rect> locationList) {
        locationRects.clear();
        // The contents are copied, so later changes to the caller's list are not seen until it is
        // passed in again.
        locationRects.addAll(locationList);
        invalidate();
    }

    public void setSelectedLocationList(List<Rect> selectedRectList) {
        selectedRects.clear();
        selectedRects.addAll(selectedRectList);
        invalidate();
    }

    public void clearLocations() {
        locationRects.clear();
        invalidate();
    }

    public void clearSelectedLocations() {
        selectedRects.clear();
        invalidate();
    }
}
