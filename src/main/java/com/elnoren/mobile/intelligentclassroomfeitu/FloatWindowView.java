/*
 * Shows its inflated layout as a small overlay window above other apps, lets the user drag it
 * around the screen, and treats a touch that barely moves as a tap that calls the finish listener.
 * init creates one LayoutParams object that every later call edits and hands back to the window
 * manager. show must run first, because collapse, expand and dragging update a view that is
 * already added. collapse shrinks the window to zero size but keeps it attached, so expand can
 * restore it without adding it again.
 */
package com.elnoren.mobile.intelligentclassroomfeitu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.R;

public class FloatWindowView extends RelativeLayout {
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    /**
     * downX and downY are the finger's offset inside the view at ACTION_DOWN, downRawX and
     * downRawY are its screen position then, and rawX and rawY hold the screen position of the
     * previous event handled.
     */
    public float downX, downY;
    public float rawX, rawY;
    public float downRawX, downRawY;
    /**
     * Largest x and y that keep the whole view on screen, recomputed at each ACTION_DOWN.
     */
    public float maxX, maxY;
    public OnFinishListener listener;

    public FloatWindowView(Context context) {
        super(context);
        init();
    }

    public final void init() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        inflate(getContext(), R.layout.view_content_screen_float, this);
    }

    public void show() {
        // TYPE_APPLICATION_OVERLAY exists only from API 26, so older versions fall back to
        // TYPE_PHONE.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The overlay never takes key focus, and touches outside its bounds pass through to the
        // windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.format = PixelFormat.RGBA_8888;
        // With START|TOP gravity these are offsets of the top-left corner, so the window starts
        // 35dp in from the right edge and 380dp down.
        layoutParams.x = (int) (ScreenUtil.getScreenSize(ScreenUtil.getWindowManager(getContext())).getWidth() - DimensionUtils.dpToPx(getContext(), 35.0F));
        layoutParams.y = (int) DimensionUtils.dpToPx(getContext(), 380.0F);
        windowManager.addView(this, layoutParams);
    }

    private void collapse() {
        if (windowManager != null) {
            layoutParams.width = 0;
            layoutParams.height = 0;
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    public void expand() {
        if (windowManager != null) {
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    public void collapseDelayed() {
        // Both delayed actions run on this view's UI thread 200 ms later.
        postDelayed(this::collapse, 200);
    }

    public void removeDelayed() {
        postDelayed(this::removeFromWindow, 200);
    }

    private void removeFromWindow() {
        if (windowManager != null) {
            windowManager.removeView(this);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                Point point = new Point();
                windowManager.getDefaultDisplay().getRealSize(point);
                // Uses the display's real size minus the current view size, and recomputing it
                // here picks up a rotation between drags.
                maxX = point.x - getWidth();
                maxY = point.y - getHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                // Uses this event's raw position. Subtracting the in-view offset from ACTION_DOWN
                // keeps the finger over the same spot of the view.
                float x = event.getRawX() - downX;
                float y = event.getRawY() - downY;
                // Clamping keeps the window fully on screen; for example, with maxX = 1000 a
                // computed x of 1040 becomes 1000 and -15 becomes 0.
                if (x < 0) {
                    x = 0;
                }
                if (x > maxX) {
                    x = maxX;
                }
                if (y < 0) {
                    y = 0;
                }
                if (y > maxY) {
                    y = maxY;
                }
                layoutParams.x = (int) x;
                layoutParams.y = (int) y;
                windowManager.updateViewLayout(this, layoutParams);
                break;
            case MotionEvent.ACTION_UP:
                // rawX and rawY still hold the previous event's position here because they are
                // updated after the switch; with down at (100, 200) and the last move at (102,
                // 201), both gaps are under 3 pixels, so it counts as a tap.
                if (Math.abs(rawX - downRawX) < 3 && Math.abs(rawY - downRawY) < 3 && listener != null) {
                    listener.onFinish();
                }
                break;
        }
        rawX = event.getRawX();
        rawY = event.getRawY();
        // Consuming every event keeps the whole gesture, including MOVE and UP, coming to this
        // view.
        return true;
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
