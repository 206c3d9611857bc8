/*
 * Shows frames either with FIT_CENTER or in a MATRIX mode where pinches zoom. Entering image mode
 * or enabling scale copies the current image matrix, so the frame keeps its fitted placement when
 * the scale type changes. restoreScale clears the zoom, turns scaling off and returns to
 * FIT_CENTER.
 */
package com.torsavel.mobile.component.photo;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows the frames of the receiver's screen. It knows the size of the shown image and of the receiver's
 * screen; in image mode (or once scaling is enabled) two fingers zoom the frame, and restoreScale goes
 * back to the whole screen.
 */
public class TouchRemoteImageView extends ImageView {
    public int imageWidth;
    public int imageHeight;
    public int serverWidth;
    public int serverHeight;
    public boolean imageMode;
    public boolean scaleEnabled;
    public float scale = 1f;
    public final Matrix zoomMatrix = new Matrix();
    public final ScaleGestureDetector scaleDetector;

    public TouchRemoteImageView(Context context) {
        this(context, null);
    }

    public TouchRemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The zoom is clamped to 1..4 on top of the copied matrix. Example: scale 3.5 with
                // a factor of 1.5 caps at 4, and the matrix is scaled by 4/3.5 about the focus.
                float next = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
                zoomMatrix.postScale(next / scale, next / scale, detector.getFocusX(), detector.getFocusY());
                scale = next;
                setImageMatrix(zoomMatrix);
                return true;
            }
        });
    }

    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    public void setServerSize(int width, int height) {
        serverWidth = width;
        serverHeight = height;
    }

    public void enableImageMode() {
        imageMode = true;
        switchToMatrix();
    }

    public void disableImageMode() {
        imageMode = false;
        restoreScale();
    }

    public void enableScale() {
        scaleEnabled = true;
        switchToMatrix();
    }

    private void switchToMatrix() {
        // The image matrix is read before the scale type changes, so the FIT_CENTER placement
        // becomes the starting matrix.
        zoomMatrix.set(getImageMatrix());
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(zoomMatrix);
    }

    public void restoreScale() {
        scaleEnabled = false;
        // Resetting scale along with the matrix keeps the next pinch's ratio correct.
        scale = 1f;
        zoomMatrix.reset();
        setImageMatrix(zoomMatrix);
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While either mode is on, every touch goes only to the scale detector and is consumed, so
        // ImageView's own click handling does not run.
        if (imageMode || scaleEnabled) {
            scaleDetector.onTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
