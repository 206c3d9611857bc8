/*
 * A small overlay window, inflated from view_content_screen_float, sits near the right edge of the
 * screen above other apps, can be dragged anywhere on the display, and reports a tap to
 * OnFinishListener. initView runs from the constructor and gets the WindowManager and a fresh
 * LayoutParams that every other method edits. show must run first to add the view. After that,
 * collapse and expand resize it to zero or back to wrap content, and removeFromWindow detaches it.
 * The delayed variants queue those steps 200 ms later on the view's own message queue.
 */
package com.elnoren.mobile.intelligentclassroom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.R;

/**
 * 屏幕右侧可拖动的悬浮窗视图，点击时回调 {@link OnFinishListener}
 */
public class FloatScreenView extends RelativeLayout {
    // 定义浮动窗口布局
    public WindowManager wm;
    public WindowManager.LayoutParams wmParams;

    /**
     * Touch point inside the view at ACTION_DOWN; each move subtracts it from the raw finger
     * position so the grabbed point stays under the finger.
     */
    public float downX;
    public float downY;
    /**
     * Screen position at ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
     */
    public float rawDownX;
    public float rawDownY;

    /**
     * Screen position of the previous touch event, written after every event has been handled.
     */
    public float rawX;
    public float rawY;
    /**
     * Largest window x/y that keeps the whole view on the real display, recomputed at each
     * ACTION_DOWN.
     */
    public float maxOffsetX;
    public float maxOffsetY;
    public OnFinishListener listener;

    public FloatScreenView(Context context) {
        super(context);
        initView();
    }

    /**
     * Shrinks the window to 0×0 rather than removing it, so expand can bring it back with the same
     * params and position; does nothing if no WindowManager was obtained.
     */
    private void collapse() {
        if (wm != null) {
            wmParams.width = 0;
            wmParams.height = 0;
            // 更新悬浮窗大小
            wm.updateViewLayout(this, wmParams);
        }
    }

    /**
     * The view must have been added by show first, since WindowManager.removeView throws
     * IllegalArgumentException for a view it does not hold.
     */
    private void removeFromWindow() {
        if (wm != null) {
            wm.removeView(this);
        }
    }

    public void collapseDelayed() {
        postDelayed(this::collapse, 200L);
    }

    public void show() {
        // 获取浮动窗口视图所在布局
        WindowManager.LayoutParams wmParams = this.wmParams;
        // On API 26 and later the numeric window type is kept; older versions overwrite it with
        // TYPE_SYSTEM_ALERT.
        wmParams.type = 2038;
        if (Build.VERSION.SDK_INT < 26) {
            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        wmParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wmParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        /*
         *注意，flag的值可以为：
         * 不能抢占聚焦点
         * 不能抢占触摸事件，比如点击屏幕
         */
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // With START|TOP gravity, x and y are offsets from the top-left corner, which the drag
        // code relies on.
        wmParams.gravity = Gravity.START | Gravity.TOP;

        wmParams.format = 1;
        // Starts with only 35 dp of the view to the left of the right screen edge, 380 dp from the
        // top.
        wmParams.x = (int) (ScreenUtil.getScreenSize(ScreenUtil.getDisplay(getContext())).getWidth()
                - DimensionUtils.dp2px(getContext(), 35.0F));
        wmParams.y = (int) DimensionUtils.dp2px(getContext(), 380.0F);
        // 显示悬浮窗
        wm.addView(this, wmParams);
    }

    public final void initView() {
        wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wmParams = new WindowManager.LayoutParams();
        // Inflates the layout into this view itself, so the overlay's content is this
        // RelativeLayout's children.
        inflate(getContext(), R.layout.view_content_screen_float, this);
    }

    public void removeDelayed() {
        postDelayed(this::removeFromWindow, 200L);
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public void expand() {
        if (wm != null) {
            wmParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            wmParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            wm.updateViewLayout(this, wmParams);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 初始化位置参数
                downX = event.getX();
                downY = event.getY();
                rawDownX = event.getRawX();
                rawDownY = event.getRawY();

                // 获取屏幕大小
                Point outSize = new Point();
                // Real size includes the system bars, so the clamp lets the view reach the full
                // physical display.
                wm.getDefaultDisplay().getRealSize(outSize);

                // 计算最大偏移量
                maxOffsetX = outSize.x - getWidth();
                maxOffsetY = outSize.y - getHeight();
                break;

            case MotionEvent.ACTION_MOVE:
                // 更新位置参数
                float offsetX = event.getRawX() - downX;
                float offsetY = event.getRawY() - downY;
                if (offsetX < 0) {
                    offsetX = 0;
                }
                if (offsetX > maxOffsetX) {
                    offsetX = maxOffsetX;
                }
                if (offsetY < 0) {
                    offsetY = 0;
                }
                if (offsetY > maxOffsetY) {
                    offsetY = maxOffsetY;
                }
                wmParams.x = (int) offsetX;
                wmParams.y = (int) offsetY;

                // 更新悬浮球控件位置
                wm.updateViewLayout(this, wmParams);
                break;

            case MotionEvent.ACTION_UP:
                // 触摸点与按下点的横纵距离都在3以内，都认为是点击
                if (Math.abs(rawX - rawDownX) < 3 && Math.abs(rawY - rawDownY) < 3) {
                    // 处理点击事件
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
                break;

            default:
        }
        rawX = event.getRawX();
        rawY = event.getRawY();
        // Consumes every event so that MOVE and UP keep arriving after DOWN.
        return true;
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
