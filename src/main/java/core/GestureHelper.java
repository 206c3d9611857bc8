/*
 * Wraps a GestureDetector so that one handler gets down, tap, long press, scroll and fling, plus
 * its own stroke start and end. A flag marks an open stroke. It is set by the first scroll of a
 * press and cleared in onTouchEvent once the detector has seen the lift or cancel. Because of this
 * order, the press's last detector callback reaches the handler before onStrokeEnd. Only these
 * five detector callbacks are forwarded.
 */
package core;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a view's touches into the gestures a drawing layer needs: down, tap, scroll, and a stroke
 * that starts with the first scroll of a press (at the press point) and ends when the finger lifts.
 */
public class GestureHelper {

    /**
     * Adds stroke start and end on top of the detector's standard callbacks.
     */
    public interface GestureHandler extends GestureDetector.OnGestureListener {
        void onStrokeStart(MotionEvent e);

        void onStrokeEnd(MotionEvent e);
    }

    /** A GestureHandler that ignores everything; subclasses override what they use. */
    public static class GestureAdapter extends GestureDetector.SimpleOnGestureListener implements GestureHandler {
        @Override
        public void onStrokeStart(MotionEvent e) {
        }

        @Override
        public void onStrokeEnd(MotionEvent e) {
        }
    }

    private final GestureHandler handler;
    private final GestureDetector detector;
    /**
     * True from a press's first scroll until its lift or cancel; this keeps onStrokeStart to once
     * per press.
     */
    private boolean stroking;

    public GestureHelper(Context context, GestureHandler handler) {
        this.handler = handler;
        // The handler field is assigned first, because the inner listener calls it through the
        // outer instance.
        this.detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                GestureHelper.this.handler.onDown(e);
                // Returning true makes the detector treat the down as consumed, whatever the
                // handler does with it.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return GestureHelper.this.handler.onSingleTapUp(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                GestureHelper.this.handler.onLongPress(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!stroking) {
                    stroking = true;
                    // The stroke starts at the press point held in e1; e2, the current point, is
                    // used only when e1 is null.
                    GestureHelper.this.handler.onStrokeStart(e1 != null ? e1 : e2);
                }
                return GestureHelper.this.handler.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return GestureHelper.this.handler.onFling(e1, e2, velocityX, velocityY);
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first, so on a lift any final onScroll, onFling or onSingleTapUp comes
        // before onStrokeEnd.
        boolean handled = detector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A press that never scrolled opened no stroke and so gets no onStrokeEnd.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stroking) {
            stroking = false;
            handler.onStrokeEnd(event);
        }
        // A down is always reported as handled so the view keeps receiving the rest of the
        // gesture.
        return handled || action == MotionEvent.ACTION_DOWN;
    }
}
