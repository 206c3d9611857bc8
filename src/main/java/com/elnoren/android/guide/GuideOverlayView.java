/*
 * Draws a full-size colored overlay with transparent rounded-rectangle holes cut into it, and can
 * end a guide when touched. addRect and addRoundRect append holes to roundRects and invalidate.
 * onDraw paints the overlay into an offscreen layer and erases each hole with a CLEAR paint. When
 * touchEndGuide is true, touches go to guideHelper.dismissCurrent, so setGuideHelper has to be
 * called before that flag is turned on.
 */
package com.elnoren.android.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import app.guide.GuideHelper;
import app.guide.RoundRect;

public class GuideOverlayView extends View {
    public GuideHelper guideHelper;

    /**
     * Sentinel for no chosen color; the overlay paint holds this value until setOverlayColor is
     * called.
     */
    public static final int UNSET_COLOR = Integer.MIN_VALUE;
    public int overlayColor = UNSET_COLOR;
    public final Paint layerPaint = new Paint();
    public final Paint overlayPaint = new Paint();
    public final Paint clearPaint = new Paint();

    public final List<RoundRect> roundRects = new ArrayList<>();

    public boolean touchEndGuide;

    public GuideOverlayView(Context context) {
        this(context, null);
    }

    public GuideOverlayView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public GuideOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        overlayPaint.setColor(overlayColor);
        clearPaint.setAntiAlias(true);
        // CLEAR makes the pixels it covers fully transparent, which turns each drawn round rect
        // into a hole.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void addRect(Rect rect) {
        addRoundRect(rect, 0, 0);
    }

    /**
     * The Rect is copied into a new RectF; radii of 0 give square corners, which is how addRect
     * works.
     */
    public void addRoundRect(Rect rect, int xRaius, int yRaius) {
        RoundRect roundRect = new RoundRect(new RectF(rect), xRaius, yRaius);
        roundRects.add(roundRect);
        invalidate();
    }

    public void clearRects() {
        roundRects.clear();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no holes nothing is drawn, not even the overlay color, so an empty list leaves the
        // overlay invisible.
        if (roundRects.isEmpty()) {
            return;
        }
        // Draw the overlay on a separate layer so the CLEAR paint punches holes into it only
        int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), layerPaint);
        canvas.drawRect(0, 0, getWidth(), getHeight(), overlayPaint);
        for (RoundRect roundRect : roundRects) {
            canvas.drawRoundRect(roundRect.rect, roundRect.x, roundRect.y, clearPaint);
        }
        canvas.restoreToCount(count);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for ACTION_DOWN keeps the rest of the gesture coming here, so
        // dismissCurrent runs for every event, not just once.
        if (touchEndGuide) {
            guideHelper.dismissCurrent();
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setGuideHelper(GuideHelper guideHelper) {
        this.guideHelper = guideHelper;
    }

    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
        overlayPaint.setColor(overlayColor);
        invalidate();
    }

    public void setTouchEndGuide(boolean touchEndGuide) {
        this.touchEndGuide = touchEndGuide;
    }
}
