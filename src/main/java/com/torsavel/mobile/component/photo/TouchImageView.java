/*
 * Keeps one Matrix as the picture's transform. Pinch gestures post a clamped scale about the
 * fingers' focus, and one-finger drags post a translation while zoomed in. setZoom instead
 * rebuilds the matrix from a fit-to-view scale times a zoom level. currentZoom holds that zoom
 * level, and the pinch clamp applies to it rather than to the matrix's total scale.
 * getScrollPosition inverts the matrix to find which picture point sits at the view centre.
 */
package com.torsavel.mobile.component.photo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A picture that two fingers zoom (1x to 3x; with super-min down to 0.75x) and one finger drags; each change
 * goes to the listener, which sends the zoom and the point looked at to the screen that shows the picture.
 * The point is relative to the picture (0..1 on each axis, 0.5/0.5 the middle).
 */
public class TouchImageView extends ImageView {

    public interface OnTouchImageViewListener {
        void onZoomChanged();
    }

    public static final float MIN_SCALE = 1f;
    public static final float MAX_SCALE = 3f;
    public static final float SUPER_MIN_SCALE = 0.75f;

    private final Matrix zoomMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final PointF last = new PointF();
    private float currentZoom = 1f;
    private boolean enableSuperMin;
    private OnTouchImageViewListener listener;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float min = enableSuperMin ? SUPER_MIN_SCALE : MIN_SCALE;
                // Example: at currentZoom 2.5 with a scale factor of 1.6, the product 4.0 is
                // clamped to 3.
                float next = Math.max(min, Math.min(MAX_SCALE, currentZoom * detector.getScaleFactor()));
                // Only the ratio next/currentZoom is posted, because the matrix already holds the
                // earlier zoom. In the example above that ratio is 1.2, about the focus point.
                zoomMatrix.postScale(next / currentZoom, next / currentZoom, detector.getFocusX(), detector.getFocusY());
                currentZoom = next;
                changed();
                return true;
            }
        });
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        this.listener = listener;
    }

    public void setEnableSuperMin(boolean enable) {
        enableSuperMin = enable;
    }

    public float getCurrentZoom() {
        return currentZoom;
    }

    /** The picture's point at the middle of the view, relative to the picture's size. */
    public PointF getScrollPosition() {
        Drawable drawable = getDrawable();
        // Without a drawable of positive size, the middle (0.5, 0.5) is returned, so the division
        // below never uses a zero size.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return new PointF(0.5f, 0.5f);
        }
        Matrix inverse = new Matrix();
        // The inverse maps view coordinates back to drawable pixels, and dividing by the intrinsic
        // size turns them into fractions. Example: a 1000 px wide picture whose pixel 250 sits at
        // the view centre gives x = 0.25.
        zoomMatrix.invert(inverse);
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        inverse.mapPoints(point);
        return new PointF(point[0] / drawable.getIntrinsicWidth(), point[1] / drawable.getIntrinsicHeight());
    }

    /** Zooms to scale and centres the view on the picture's relative point (focusX, focusY). */
    public void setZoom(float scale, float focusX, float focusY) {
        Drawable drawable = getDrawable();
        float fit = fitScale();
        currentZoom = scale;
        zoomMatrix.reset();
        // The matrix is rebuilt from scratch: the fit scale times the zoom, then a shift that puts
        // the chosen picture point at the view centre. Example: a 1080x1920 view and a 2000x1000
        // picture give fit 0.54. At zoom 2 with focus (0.5, 0.5), the point lands at (1080, 540),
        // so the shift is (-540, 420).
        zoomMatrix.postScale(fit * scale, fit * scale);
        if (drawable != null) {
            float x = focusX * drawable.getIntrinsicWidth() * fit * scale;
            float y = focusY * drawable.getIntrinsicHeight() * fit * scale;
            zoomMatrix.postTranslate(getWidth() / 2f - x, getHeight() / 2f - y);
        }
        // Unlike pinches and drags, this does not call the listener, so a zoom set here is not
        // reported.
        setImageMatrix(zoomMatrix);
    }

    /** Back to the whole picture, fitted and centred. */
    public void resetImageState() {
        setZoom(1f, 0.5f, 0.5f);
    }

    private float fitScale() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || getWidth() == 0 || getHeight() == 0) {
            // Before layout, or without a drawable, the fit is 1. A setZoom made then is not
            // fitted to the view.
            return 1f;
        }
        return Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
    }

    private void changed() {
        setImageMatrix(zoomMatrix);
        if (listener != null) {
            listener.onZoomChanged();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the scale detector first so it can track both fingers. Returning
        // true keeps the whole gesture in this view.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging works only above zoom 1, with one finger and no pinch in progress. last
                // is updated on every move regardless, so the next drag step is measured from the
                // latest position.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && currentZoom > 1f) {
                    zoomMatrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    changed();
                }
                last.set(event.getX(), event.getY());
                break;
            default:
                break;
        }
        return true;
    }
}
