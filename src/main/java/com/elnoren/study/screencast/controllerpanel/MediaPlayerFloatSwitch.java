/*
 * Creates a draggable floating button that is added straight to the WindowManager as an overlay
 * and is shown or hidden by toggling its visibility rather than removing it. setup must run before
 * the other window calls: it adds the view near the bottom-right corner and registers the keyboard
 * adjuster that destroy releases. Touches go to a GestureDetector, which drags the window on
 * scroll and reports single taps through OnSwitchListener. startRotation and pauseRotation spin
 * the icon to mirror playback.
 */
package com.elnoren.study.screencast.controllerpanel;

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

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.library.floatwindow.FloatWindowKeyboardAdjuster;
import com.elnoren.libraryscreencast.R;

public class MediaPlayerFloatSwitch extends FrameLayout {
    public WindowManager windowManager;
    public View rootView;
    public ImageView icon;
    public FloatWindowKeyboardAdjuster floatHelper;
    public GestureDetector gestureDetector;
    public ObjectAnimator rotateAnimator;
    public OnSwitchListener switchListener;

    public MediaPlayerFloatSwitch(@NonNull Context context) {
        super(context);
        init();
    }

    public MediaPlayerFloatSwitch(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MediaPlayerFloatSwitch(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        // Inflating with attachToRoot true returns this view, so rootView is the switch itself.
        // The window layout params read in onScroll are therefore the ones passed to addView.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.study_screencast_panel_float_switch, this, true);
        rootView.setOnTouchListener(touchListener);
        icon = rootView.findViewById(R.id.iv_switch);

        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    public interface OnSwitchListener {
        void onSwitch();
    }

    public void setOnSwitchListener(OnSwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    public void setup(boolean show) {
        // 1. 初始化WindowManager
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        // 2. 配置布局参数
        int windowType = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_PHONE :
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        // The window wraps its content, never takes key focus and lets touches outside it reach
        // windows behind. Its type is TYPE_PHONE below Android O and TYPE_APPLICATION_OVERLAY from
        // O on. With TOP|LEFT gravity, x and y are offsets from the top-left corner.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888
        );

        // 默认位置：右下角
        params.gravity = Gravity.TOP | Gravity.LEFT;

        // 3. 测量实际尺寸
        Point screenSize = new Point();
        windowManager.getDefaultDisplay().getSize(screenSize);
        int screenWidth = screenSize.x;
        int screenHeight = screenSize.y;

        int statusBarHeight = 0;
        // The status bar height comes from the system dimen; if that resource is missing, it stays
        // 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        // The view is measured unconstrained so its size is known before the window is added.
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        rootView.measure(widthSpec, heightSpec);
        int width = rootView.getMeasuredWidth();
        int height = rootView.getMeasuredHeight();

        // For example, a 1080x2340 screen, a 63 px status bar, a 150 px view and 60 dp = 165 px
        // give x = 1080-150 = 930 and y = 2340-63-150-165 = 1962.
        params.x = screenWidth - width;
        params.y = screenHeight - statusBarHeight - height - dpToPx(getContext(), 60);

        windowManager.addView(this, params);

        // A hidden switch is still added to the window; show later only flips its visibility.
        if (!show) {
            rootView.setVisibility(GONE);
        }

        floatHelper = new FloatWindowKeyboardAdjuster(windowManager, this);
        floatHelper.registerKeyboardListener();
    }

    public void show() {

        if (rootView == null || rootView.getVisibility() == View.VISIBLE) {
            return;
        }

        rootView.setVisibility(VISIBLE);
    }

    public void hide() {
        if (rootView == null || rootView.getVisibility() == View.GONE) {
            return;
        }
        rootView.setVisibility(GONE);
    }

    /**
     * isVisible and isShowing read the same flag; only VISIBLE counts, so INVISIBLE reads as
     * hidden.
     */
    public boolean isVisible() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    public boolean isShowing() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Needs setup to have run, since the adjuster and windowManager are both created there.
     */
    public void destroy() {
        floatHelper.release();
        windowManager.removeView(this);
    }

    public OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (R.id.iv_switch == rootView.getId() && switchListener != null) {
                switchListener.onSwitch();
            }
        }
    };

    public OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every touch goes to the gesture detector, and its result decides whether this view
            // keeps receiving the gesture.
            return gestureDetector.onTouchEvent(event);
        }
    };

    public GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        public int startX, startY;

        @Override
        public boolean onDown(MotionEvent e) {
            // Records the window's screen position at touch down. Returning true consumes the down
            // event, so the rest of the gesture reaches this listener.
            int[] location = new int[2];
            rootView.getLocationOnScreen(location);
            startX = location[0];
            startY = location[1];
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // Moves by the total finger travel since the down event, added to the recorded start.
            // getLocationOnScreen includes the status bar, so its height is subtracted to get the
            // window y. For example, start y 2025 with a 100 px drag up and a 63 px status bar
            // gives 2025-100-63 = 1862.
            float x_offset = e2.getRawX() - e1.getRawX();
            float y_offset = e2.getRawY() - e1.getRawY();

            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) rootView.getLayoutParams();
            lp.x = (int) (startX + x_offset);
            lp.y = (int) (startY + y_offset) - DimensionUtils.getStatusBarHeight(getContext());
            windowManager.updateViewLayout(rootView, lp);
            floatHelper.resetShift();

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            // Only a tap, not a drag, triggers the switch.
            if (switchListener != null) {
                switchListener.onSwitch();
            }
            return true;
        }
    };

    // ======================
    // 旋转动画管理
    // ======================
    public void startRotation() {
        // Created once on first use: a full turn from -360 to 0 degrees every 5 seconds, repeating
        // without end. A paused animator resumes from its angle, a stopped one starts over, and a
        // running one is left as is.
        if (rotateAnimator == null) {
            // 初始化360度旋转动画
            rotateAnimator = ObjectAnimator.ofFloat(
                    icon,
                    "rotation",
                    -360f, 0f
            );
            rotateAnimator.setDuration(5000); // 5秒/圈
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        }

        if (rotateAnimator.isPaused()) {
            rotateAnimator.resume();
        } else if (!rotateAnimator.isRunning()) {
            rotateAnimator.start();
        }
    }

    public void pauseRotation() {
        // Pausing keeps the current angle for a later resume; before startRotation has first run
        // there is no animator, so nothing happens.
        if (rotateAnimator != null) {
            rotateAnimator.pause();
        }
    }

    /**
     * Converts using the display density and truncates toward zero; for example, 60 dp at density
     * 2.75 gives 165.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

}
