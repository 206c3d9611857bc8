/*
 * Gesture callbacks for a view: onTouchDown and onTouchUp return nothing, while move, long press,
 * double tap and single tap return a boolean.
 */
package app.reader.mark;

import android.view.MotionEvent;
import android.view.View;

/**
 * 触摸事件处理接口
 */

public interface TouchHandler {
    void onTouchDown(View view, MotionEvent event);

    boolean onTouchMove(View view, MotionEvent event);

    void onTouchUp(View view, MotionEvent event);

    boolean onLongPress(View view, MotionEvent event);

    boolean onDoubleTap(View view, MotionEvent event);

    boolean onSingleTap(View view, MotionEvent event);
}
