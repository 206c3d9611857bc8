/*
 * A SurfaceView that resizes its drawing buffer with a two-finger pinch. When a second finger goes
 * down, it records the finger spacing and midpoint and starts zoom mode. Each move then compares
 * the new spacing with the last one and scales the surface frame by their ratio through
 * SurfaceHolder.setFixedSize. A finger lifting while other fingers stay down ends zoom mode. Every
 * touch event is still passed on to SurfaceView.
 */
package com.elnoren.mobile.conferenceys;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MeetingSurfaceView extends SurfaceView {

    /**
     * 手指间距
     */
    public float lastSpacing;

    /**
     * 手指中点
     */
    public PointF midPoint = new PointF();

    /**
     * 是否正在缩放
     */
    public boolean isZooming = false;

    public MeetingSurfaceView(Context context) {
        super(context);
    }

    public MeetingSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetingSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer-index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP match
        // whichever finger caused them.
        int actionMask = event.getAction() & MotionEvent.ACTION_MASK;
        switch (actionMask) {
            // A third finger also lands here and restarts the baseline from pointers 0 and 1.
            case MotionEvent.ACTION_POINTER_DOWN:
                // 获取二指初始距离
                lastSpacing = getFingerSpacing(event);
                // 获取二指的中点
                calculateMidPoint(midPoint, event);
                isZooming = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                isZooming = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (isZooming) {
                    // The 10 px bias makes equal spacing count as growth on the first move. With
                    // lastSpacing 200 and current spacing 200, mSpace is 210, giving a scale of
                    // 1.05. lastSpacing then takes mSpace, so each later move scales the current
                    // frame only by the change since the move before.
                    float mSpace = getFingerSpacing(event) + 10;
                    //放大
                    if (mSpace > lastSpacing) {
                        //设置surfaceview放大倍数
                        float scaleFactor = mSpace / lastSpacing;
                        SurfaceHolder holder = getHolder();
                        if (holder != null) {
                            // setFixedSize pins the buffer to the scaled frame. With a 720 x 1280
                            // frame and a factor of 1.05, the new size is 756 x 1344, truncated to
                            // whole pixels.
                            Rect surfaceframe = holder.getSurfaceFrame();
                            int newWidth = (int) (surfaceframe.width() * scaleFactor);
                            int newHeight = (int) (surfaceframe.height() * scaleFactor);
                            // Sizes that truncate to 0 are skipped, so the buffer is never set to
                            // an empty size.
                            if (newWidth > 0 && newHeight > 0) {
                                holder.setFixedSize(newWidth, newHeight);
                            }
                        }
                    }
                    //缩小
                    if (mSpace < lastSpacing) {
                        //设置surfaceview缩放倍数
                        float scaleFactor = mSpace / lastSpacing;
                        // Shrinking uses the same ratio, now below 1. mSpace going from 210 to 180
                        // gives 180 / 210 ≈ 0.857, so a 756 px wide frame becomes 648.
                        SurfaceHolder holder = getHolder();
                        if (holder != null) {
                            Rect surfaceframe = holder.getSurfaceFrame();
                            int newWidth = (int) (surfaceframe.width() * scaleFactor);
                            int newHeight = (int) (surfaceframe.height() * scaleFactor);
                            if (newWidth > 0 && newHeight > 0) {
                                holder.setFixedSize(newWidth, newHeight);
                            }
                        }
                    }
                    lastSpacing = mSpace;
                }
                break;
        }
        // The event is always handed to SurfaceView, and its result is returned, whether or not
        // zooming happened.
        return super.onTouchEvent(event);
    }

    /**
     * 计算两个手指间的距离
     */
    public final float getFingerSpacing(MotionEvent event) {
        // Reads only pointers 0 and 1, so the event must hold at least two pointers; any extra
        // fingers are ignored.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 计算两个手指间的中点
     */
    public final void calculateMidPoint(PointF point, MotionEvent event) {
        // Averages the coordinates of pointers 0 and 1 into the given point, which is reused
        // instead of allocating a new one.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

}
