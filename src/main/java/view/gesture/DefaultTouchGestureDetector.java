/*
 * Feeds each event first to a ScaleGestureDetector, then to the superclass's multi-pointer pan and
 * tap handling. Each scale step with a finite factor goes to the listener's onZoom along with the
 * focus point. isInProgress reports whether a pinch is under way, so a tap check that asks it, as
 * the base detector's does, sees the pinch and reports no tap.
 */
package view.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Adds pinch zoom to the multi-pointer detector: each scale step reports its factor and focus.
 */
public class DefaultTouchGestureDetector extends MultiPointerGestureDetector {

    public final ScaleGestureDetector scaleDetector;

    public DefaultTouchGestureDetector(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // A NaN or infinite factor returns false without calling the listener, so onZoom
                // only ever receives finite factors.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }
                if (listener != null) {
                    listener.onZoom(scaleFactor, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }
        });
    }

    @Override
    public boolean isInProgress() {
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }
}
