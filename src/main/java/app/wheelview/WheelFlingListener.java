/*
 * Turns fling gestures detected by a GestureDetector into WheelView scrolling. Only the vertical
 * velocity is used; the horizontal velocity and both motion events are ignored.
 */
package app.wheelview;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.contrarywind.view.WheelView;

/**
 * 一个手势监听器，用于处理 WheelView 的滑动（fling）手势，通过速度控制滚动行为
 */
public final class WheelFlingListener extends GestureDetector.SimpleOnGestureListener {

    public final WheelView wheelView;

    public WheelFlingListener(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    /**
     * 重写 onFling 回调，当用户在 WheelView 上快速滑动时触发
     */
    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        wheelView.scrollBy(velocityY); // 将垂直方向的速度传递给 WheelView 的滚动处理逻辑
        // Returning true tells the GestureDetector that the fling was consumed.
        return true;
    }
}
