/*
 * Builds a DefaultTouchGestureDetector bound to the given listener and returns it through the
 * TouchGestureDetector interface.
 */
package view.gesture;

import android.content.Context;

public final class GestureDetectorFactory {
    public static TouchGestureDetector create(Context context, TouchGestureListener listener) {
        DefaultTouchGestureDetector detector = new DefaultTouchGestureDetector(context);
        detector.setListener(listener);
        return detector;
    }
}
