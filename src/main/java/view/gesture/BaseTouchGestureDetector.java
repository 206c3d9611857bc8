/*
 * Turns one pointer's touch stream into pan and tap callbacks on a TouchGestureListener. Down
 * records the start point. Each move is measured from the last recorded point. Once the
 * straight-line distance reaches the system touch slop, the detector is dragging: every later move
 * reports its step and moves the recorded point. Up reports a tap only when no drag began and
 * isInProgress is false. Subclasses override isInProgress to hold taps back during other gestures.
 */
package view.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Single-pointer detector: a move past the touch slop starts a pan, reported step by step; a
 * release without a pan is a tap.
 */
public class BaseTouchGestureDetector implements TouchGestureDetector {

    public TouchGestureListener listener;
    public final float touchSlop;
    public float lastX;
    public float lastY;
    public boolean isDragging;

    public BaseTouchGestureDetector(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Pointer coordinates are read only through these two methods, so a subclass can choose which
     * pointer is followed.
     */
    public float getActiveX(MotionEvent ev) {
        return ev.getX();
    }

    public float getActiveY(MotionEvent ev) {
        return ev.getY();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                lastX = getActiveX(ev);
                lastY = getActiveY(ev);
                isDragging = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float x = getActiveX(ev);
                float y = getActiveY(ev);
                float dx = x - lastX;
                float dy = y - lastY;
                if (!isDragging) {
                    // Before a drag starts, lastX and lastY stay at the down point, so small moves
                    // add up. With a slop of 8, moves to 5 px and then 10 px right of the down
                    // point give a distance of 10, which starts the pan.
                    isDragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                }
                if (isDragging) {
                    if (listener != null) {
                        listener.onPan(x, y, dx, dy);
                    }
                    // The reference point moves only while dragging, so each onPan delta after the
                    // first is the step since the last report. The first delta covers the whole
                    // distance from the down point.
                    lastX = x;
                    lastY = y;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (!isDragging && !isInProgress() && listener != null) {
                    listener.onTap(getActiveX(ev), getActiveY(ev));
                }
                // Cleared on every up, so the next gesture starts as a possible tap even when no
                // down arrives first.
                isDragging = false;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                isDragging = false;
                break;
            }
        }
        return true;
    }

    @Override
    public boolean isInProgress() {
        return false;
    }

    @Override
    public void setListener(TouchGestureListener listener) {
        this.listener = listener;
    }
}
