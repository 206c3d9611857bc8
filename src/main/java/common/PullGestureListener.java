/*
 * Gesture listener that calls onPullDown for a fling whose vertical travel is downward, longer
 * than the device's touch slop, and larger than its horizontal travel.
 */
package common;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/** Sees a downward pull (a mostly vertical fling farther than the touch slop) and reports it. */
public abstract class PullGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final int minDistance;

    /**
     * The slop is in pixels, already scaled to the screen's density.
     */
    public PullGestureListener(Context context) {
        minDistance = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public abstract void onPullDown();

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        float dy = e2.getY() - e1.getY();
        // Screen y grows downward, so a positive dy is a pull. With a slop of 24, dy 100 and dx 30
        // match; dy 100 and dx 120 do not.
        if (dy > minDistance && Math.abs(dy) > Math.abs(e2.getX() - e1.getX())) {
            onPullDown();
            return true;
        }
        return false;
    }
}
