/*
 * Shows a draggable overlay window whose icon spins and whose taps are passed to a listener. The
 * constructors inflate the layout and wire touches to a gesture detector. setup then adds the view
 * to the WindowManager and creates the keyboard adjuster. Drags move the window and single taps
 * call OnSwitchListener. show and hide only toggle visibility, leaving the window attached. setup
 * must run before any drag or dismiss, since windowManager and floatWindow are assigned only
 * there.
 */
package com.elnoren.mobile.audioplayer;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.course.api.FloatWindowManager;

import com.elnoren.library.floatwindow.FloatWindowKeyboardAdjuster;
import com.elnoren.mobile.R;

public class AudioPlayerFloatSwitch extends FrameLayout {

    public WindowManager windowManager;
    public View floatView;
    public ImageView switchIcon;
    public GestureDetector gestureDetector;
    public OnSwitchListener switchListener;
    public ObjectAnimator rotateAnimator;

    public FloatWindowKeyboardAdjuster floatWindow;

    /**
     * The detector's result is returned, so the view consumes exactly the events the detector
     * reports as handled.
     */
    public View.OnTouchListener touchListener = (v, event) -> gestureDetector.onTouchEvent(event);
    public GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Window position captured at the start of each gesture, used as the base for every scroll
        // offset in that gesture.
        int parentX, parentY;

        @Override
        public boolean onDown(MotionEvent e) {
            // This cast holds only after setup, because floatView is this layout itself and setup
            // attached it with WindowManager.LayoutParams.
            WindowManager.LayoutParams startParams = (WindowManager.LayoutParams) floatView.getLayoutParams();
            parentX = startParams.x;
            parentY = startParams.y;
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Offsets come from raw screen coordinates of the gesture's first down event, added to
            // the window position captured in onDown, so the window follows the finger
            // without drift from accumulated deltas.
            float offsetX = e2.getRawX() - e1.getRawX();
            float offsetY = e2.getRawY() - e1.getRawY();
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatView.getLayoutParams();
            // Example: the window was at x=100 on down and the finger moved from rawX 300 to 340,
            // so x becomes 140.
            params.x = (int) (parentX + offsetX);
            params.y = (int) (parentY + offsetY);
            windowManager.updateViewLayout(floatView, params);
            // Called after each drag step so the adjuster's shift is reset against the new window
            // position.
            floatWindow.resetShift();
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (switchListener != null) {
                switchListener.onSwitch();
            }
            // Returning true reports the tap as consumed, whether or not a listener is set.
            return true;
        }
    };

    public AudioPlayerFloatSwitch(@NonNull Context context) {
        super(context);
        initView();
    }

    public AudioPlayerFloatSwitch(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AudioPlayerFloatSwitch(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        // With attachToRoot set to true, inflate returns the root, so floatView is this
        // FrameLayout and its visibility hides the whole overlay.
        floatView = LayoutInflater.from(getContext()).inflate(R.layout.music_float_switch, this, true);
        floatView.setOnTouchListener(touchListener);
        switchIcon = floatView.findViewById(R.id.iv_switch);
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    public void show() {
        if (floatView != null && floatView.getVisibility() != View.VISIBLE) {
            floatView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (floatView != null && floatView.getVisibility() != View.GONE) {
            floatView.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        // Never null after construction, because every constructor calls initView.
        return floatView.getVisibility() == View.VISIBLE;
    }

    public void setup(boolean visible) {
        // 创建WindowManager
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        int LAYOUT_FLAG;
        // From API 26 overlay windows must use TYPE_APPLICATION_OVERLAY, and on older releases
        // TYPE_PHONE is used instead. Either type needs the draw-over-other-apps permission, or
        // addView fails.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888);
        // Top-left gravity makes x and y plain offsets from the screen's top-left corner, which
        // the drag arithmetic assumes.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        // 获取屏幕宽高
        Point screenSize = new Point();
        windowManager.getDefaultDisplay().getSize(screenSize);
        // 测量floatview
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        floatView.measure(widthMeasureSpec, heightMeasureSpec);
        // 获取floatview的宽高
        floatView.getMeasuredWidth();
        floatView.getMeasuredHeight();
        //设置窗口起始位置
        layoutParams.x = FloatWindowManager.getInitialX(getContext(), 76);
        layoutParams.y = FloatWindowManager.getDefaultY(getContext(), 210, false);
        windowManager.addView(this, layoutParams);
        // The window is added even when not visible, so show() can reveal it later without adding
        // it again.
        if (!visible) {
            floatView.setVisibility(View.GONE);
        }

        floatWindow = new FloatWindowKeyboardAdjuster(windowManager, this);
        floatWindow.registerKeyboardListener();
    }

    public void startRotation() {
        if (rotateAnimator == null) {
            // Animates from -360 to 0 degrees every 5000 ms with RESTART. Because -360 and 0 look
            // the same, each cycle joins seamlessly into one continuous turn.
            rotateAnimator = ObjectAnimator.ofFloat(switchIcon, "rotation", -360f, 0f);
            rotateAnimator.setDuration(5000);
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        }
        // Resuming keeps the angle reached at pause. A running animator is left untouched, so
        // repeated calls do no harm.
        if (rotateAnimator.isPaused()) {
            rotateAnimator.resume();
        } else if (!rotateAnimator.isRunning()) {
            rotateAnimator.start();
        }
    }

    public void pauseAnimation() {
        if (rotateAnimator != null) {
            // pause rather than cancel keeps the current angle for a later startRotation.
            rotateAnimator.pause();
        }
    }

    public boolean isVisible() {
        return floatView.getVisibility() == View.VISIBLE;
    }

    public void dismiss() {
        if (rotateAnimator != null) {
            // The animator is cancelled before the window is removed, so it no longer drives the
            // detached icon.
            rotateAnimator.cancel();
        }
        floatWindow.release();
        windowManager.removeView(this);
    }

    public static int dpToPx(Context context, float dp) {
        // The result is truncated toward zero. For example, 10.5 dp at density 2.0 gives 21 px,
        // and 10.3 dp gives 20 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        this.switchListener = listener;
    }

    public interface OnSwitchListener {
        void onSwitch();
    }
}
