/*
 * LessonRootView hosts one SurfaceView and lets the user pan it and pinch-zoom it by setting the
 * surface's scale and translation from touch events. setSurfaceView must be called before any
 * touch reaches this view. The fields zooming, pinchDistance and lastPoint carry the gesture from
 * one event to the next. A second finger going down starts a pinch, and each move then rescales
 * the surface within MIN_SCALE..MAX_SCALE and pans it. translateSurface clamps every translation
 * so the surface stays aligned with this view's edges.
 */
package com.elnoren.mobile.conferenceys.views;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LessonRootView extends FrameLayout {

    /**
     * These bounds are applied on every pinch move, so the surface is never drawn below its
     * laid-out size or above three times that size.
     */
    public static final float MIN_SCALE = 1.0f;
    public static final float MAX_SCALE = 3.0f;

    /**
     * Set only through setSurfaceView; getTouchPoint and translateSurface use it without a null
     * check.
     */
    public SurfaceView surfaceView;

    /**
     * True from a second pointer going down until a pointer goes up; it picks between pinch
     * handling and plain panning on moves.
     */
    public boolean zooming = false;
    /**
     * The pointer spacing at the previous pinch step, used as the divisor when the new scale is
     * derived.
     */
    public float pinchDistance;
    /**
     * The touch point of the previous event in surface coordinates; an x of Integer.MIN_VALUE
     * means no point is recorded yet.
     */
    public Point lastPoint = new Point();

    public LessonRootView(@NonNull Context context) {
        super(context);
    }

    public LessonRootView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSurfaceView(SurfaceView surfaceView, ViewGroup.LayoutParams layoutParams) {
        this.surfaceView = surfaceView;
        super.addView(surfaceView, layoutParams);
    }

    // While zooming, the midpoint of the first two pointers; always relative to the surface's position.
    public final Point getTouchPoint(MotionEvent event) {
        Point center = new Point();
        if (zooming && event.getPointerCount() > 1) {
            // The midpoint is truncated to int, e.g. pointers at (101, 200) and (300, 401) give
            // (200, 300).
            center.set((int) ((event.getX(0) + event.getX(1)) / 2),
                    (int) ((event.getY(0) + event.getY(1)) / 2));
        } else {
            center.set((int) event.getX(), (int) event.getY());
        }

        center.offset(-surfaceView.getLeft(), -surfaceView.getTop());
        return center;
    }

    /**
     * Returns the straight-line distance between pointers 0 and 1, e.g. (0,0) and (30,40) give 50;
     * any exception, such as from asking for a second pointer that is not there, yields 0.
     */
    public final float getPointerSpacing(MotionEvent event) {
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        } catch (Exception e) {
            return 0f;
        }
    }

    // Clamps the translation so the scaled surface does not leave a gap at this view's edges.
    public final void translateSurface(float translateX, float translateY) {
        // The surface's on-screen size after scaling, e.g. 800 wide at scale 2 gives 1600.
        float realWidth = surfaceView.getWidth() * surfaceView.getScaleX();
        float realHeight = surfaceView.getHeight() * surfaceView.getScaleY();
        PointF contentViewCenter = new PointF(getWidth() / 2, getHeight() / 2);
        RectF scalingRect = new RectF();
        // The rect the scaled surface would cover if it were centred in this view and then shifted
        // by the requested translation.
        scalingRect.left = contentViewCenter.x + translateX - realWidth / 2;
        scalingRect.top = contentViewCenter.y + translateY - realHeight / 2;
        scalingRect.right = scalingRect.left + realWidth;
        scalingRect.bottom = scalingRect.top + realHeight;
        // A surface narrower than this view is kept fully inside it, e.g. width 1000, realWidth
        // 800, translateX -200 gives left -100, so translateX becomes 400 - 500 = -100 and left
        // lands on 0.
        if (realWidth <= getWidth()) {
            if (scalingRect.left < 0) {
                translateX = realWidth / 2 - contentViewCenter.x;
            } else if (scalingRect.right > getWidth()) {
                translateX = getWidth() - realWidth / 2 - contentViewCenter.x;
            }
        } else {
            // A surface wider than this view must cover it, e.g. width 1000, realWidth 2000,
            // translateX 600 gives left 100, so translateX becomes 1000 - 500 = 500 and left lands
            // on 0.
            if (scalingRect.left > 0) {
                translateX = realWidth / 2 - contentViewCenter.x;
            } else if (scalingRect.right < getWidth()) {
                translateX = getWidth() - realWidth / 2 - contentViewCenter.x;
            }
        }

        // The same two cases as for the width, applied to the height and the vertical translation.
        if (realHeight <= getHeight()) {
            if (scalingRect.top < 0) {
                translateY = realHeight / 2 - contentViewCenter.y;
            } else if (scalingRect.bottom > getHeight()) {
                translateY = getHeight() - realHeight / 2 - contentViewCenter.y;
            }
        } else {
            if (scalingRect.top > 0) {
                translateY = realHeight / 2 - contentViewCenter.y;
            } else if (scalingRect.bottom < getHeight()) {
                translateY = getHeight() - realHeight / 2 - contentViewCenter.y;
            }
        }
        surfaceView.setTranslationX(translateX);
        surfaceView.setTranslationY(translateY);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touches are not consumed until a surface has been set.
        if (surfaceView == null) return false;
        // Masking removes the pointer index bits, so POINTER_DOWN and POINTER_UP match whichever
        // finger changed.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            // A second finger starts a pinch, and the pan reference moves to the midpoint of the
            // two fingers.
            case MotionEvent.ACTION_POINTER_DOWN:
                zooming = true;
                pinchDistance = getPointerSpacing(event);
                Point centerPoint = getTouchPoint(event);
                lastPoint.set(centerPoint.x, centerPoint.y);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                zooming = false;
                pinchDistance = 0f;
                // Marks the last point as unset so the next move only records its position.
                lastPoint.set(Integer.MIN_VALUE, Integer.MIN_VALUE);
                break;
            case MotionEvent.ACTION_DOWN:
                zooming = false;
                Point currentPoint = getTouchPoint(event);
                lastPoint.set(currentPoint.x, currentPoint.y);
                break;
            case MotionEvent.ACTION_MOVE:
                Point currentPoint2 = getTouchPoint(event);
                if (lastPoint.x == Integer.MIN_VALUE) {
                    lastPoint.set(currentPoint2.x, currentPoint2.y);
                    break;
                }
                float translateX = surfaceView.getTranslationX();
                float translateY = surfaceView.getTranslationY();
                if (zooming) {
                    float distance = getPointerSpacing(event);
                    float lastScale = surfaceView.getScaleX();
                    // The new scale is the old one times the spacing ratio, e.g. lastScale 1,
                    // pinchDistance 100, distance 150 gives 1.5.
                    float scale = distance / pinchDistance * lastScale;
                    if (scale > MAX_SCALE) {
                        scale = MAX_SCALE;
                    } else if (scale < MIN_SCALE) {
                        scale = MIN_SCALE;
                    }
                    surfaceView.setScaleX(scale);
                    surfaceView.setScaleY(scale);
                    // Keeps the content point under the pinch midpoint fixed while scaling about
                    // the surface's pivot. E.g. pivot 0, lastPoint.x 100, translation 0, scale
                    // 1 -> 2 gives translateX = 100 - 100*2 = -100.
                    translateX = lastPoint.x - surfaceView.getPivotX() - (lastPoint.x - surfaceView.getPivotX() - translateX) * (scale / lastScale);
                    translateY = lastPoint.y - surfaceView.getPivotY() - (lastPoint.y - surfaceView.getPivotY() - translateY) * (scale / lastScale);
                    // The next move is scaled relative to this step rather than to the start of
                    // the pinch.
                    pinchDistance = distance;
                }
                // Panning adds how far the touch point, or the pinch midpoint, moved since the
                // last event.
                translateX += currentPoint2.x - lastPoint.x;
                translateY += currentPoint2.y - lastPoint.y;
                translateSurface(translateX, translateY);
                lastPoint.set(currentPoint2.x, currentPoint2.y);
                break;
        }
        // Every event is consumed, so later events of the same gesture keep coming to this view.
        return true;
    }
}
