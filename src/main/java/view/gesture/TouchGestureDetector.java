/*
 * Contract for a detector that takes touch events and reports gestures to a listener.
 */
package view.gesture;

import android.view.MotionEvent;

public interface TouchGestureDetector {
    boolean onTouchEvent(MotionEvent ev);
    boolean isInProgress();
    void setListener(TouchGestureListener listener);
}
