/*
 * Floating overlay that shows a time label and a record icon above other apps, can be dragged with
 * a finger, and reports single taps to a TapListener. setup must run first: it gets the
 * WindowManager and adds the view near the right edge just below the vertical middle of the
 * screen, hidden if asked. After that, show, hide and setTime only change the view, and remove
 * detaches it. Touches on the root go to a GestureDetector whose listener moves the window by
 * rewriting its layout params.
 */
package com.elnoren.mobile.course.screenRecorder;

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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.mobile.R;

public class ScreenCaptureFloat4FeedbackWindow extends FrameLayout {
    public TextView timeText;
    public ImageView recordIcon;
    public TapListener listener;
    /**
     * Inflating with attachToRoot true returns this view itself, so rootView is this object and
     * its layout params are the WindowManager params given in setup.
     */
    public View rootView;
    /**
     * Null until setup runs, so calling remove before setup throws NullPointerException.
     */
    public WindowManager windowManager;

    public GestureDetector gestureDetector;

    public View.OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    };

    public GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Window position captured at touch-down; each scroll adds the total finger travel to
        // these values, not to the current position.
        public int startX, startY;
        @Override
        public boolean onDown(MotionEvent e) {
            int[] location = new int[2];
            rootView.getLocationOnScreen(location);
            startX = location[0];
            startY = location[1];

            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Raw screen coordinates measured from the down event give the total travel. Example:
            // start at (750, 1050), finger 40 right and 60 down, window moves to (790, 1110).
            float distX = e2.getRawX() - e1.getRawX();
            float distY = e2.getRawY() - e1.getRawY();
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams)rootView.getLayoutParams();
            layoutParams.x = (int) (startX + distX);
            layoutParams.y = (int) (startY + distY);
            windowManager.updateViewLayout(rootView, layoutParams);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        // Forwards the tap to the listener when one is set, and always consumes it.
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (listener != null) {
                listener.onTap();
            }

            return true;
        }
    };

    public ScreenCaptureFloat4FeedbackWindow(@NonNull Context context) {
        super(context);
        initView();
    }

    public ScreenCaptureFloat4FeedbackWindow(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScreenCaptureFloat4FeedbackWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public interface TapListener {
        void onTap();
    }

    public final void initView() {
        //inflate出布局
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.feedback_screen_capture_window, this, true);
        timeText = rootView.findViewById(R.id.tv_time);
        timeText.setText("00:00");
        recordIcon = rootView.findViewById(R.id.ivRecord);

        rootView.setOnTouchListener(touchListener);
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    public void setOnClickListener(TapListener mOnClickListener) {
        listener = mOnClickListener;
    }

    public TapListener getOnClickListener() {
        return listener;
    }

    public boolean isVisible() {
        return rootView.getVisibility() == VISIBLE;
    }

    /**
     * Same check as isVisible; both read the root visibility that setup, show and hide set.
     */
    public boolean isShowing() {
        return rootView.getVisibility() == VISIBLE;
    }

    /**
     * 删除控件
     */
    public void remove() {
        windowManager.removeView(this);
    }

    /**
     * 展示控件
     */
    public void show() {
        rootView.setVisibility(VISIBLE);
    }

    /**
     * 设置时间
     * @param timeTip 时间
     */
    public void setTime(String timeTip) {
        timeText.setText(timeTip);
    }

    /**
     * 隐藏
     */
    public void hide() {
        rootView.setVisibility(GONE);
    }

    /**
     * 将控件添加到窗口
     * @param show 需要展示控件，还是隐藏
     */
    public void setup(boolean show) {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int type;
        int flag;

        // The overlay window type depends on the API level, but the flags are the same on both
        // branches: not focusable, so key input stays with the app underneath, and not touch
        // modal, so touches outside the view pass through.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_PHONE;
            flag = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        } else {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            flag = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                flag,
                PixelFormat.RGBA_8888);
        params.gravity = Gravity.TOP | Gravity.LEFT;

        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        int screenWidth = point.x, screenHeight = point.y;

        // Measuring with UNSPECIFIED specs gives the content's natural size before the view is
        // attached, which the position below needs.
        int specMode = MeasureSpec.UNSPECIFIED;
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, specMode);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, specMode);
        rootView.measure(widthMeasureSpec, heightMeasureSpec);
        int width = rootView.getMeasuredWidth();
        int height = rootView.getMeasuredHeight();

        // Right-aligns with a 10dp margin and puts the top just below the vertical middle.
        // Example: 1080x2000 display, view 300x100, density 3 gives x = 1080 - 300 - 30 = 750 and
        // y = 1000 + 50 = 1050.
        params.x = screenWidth - width - dpToPx(getContext(), 10);
        params.y = screenHeight/2 + height/2;

        windowManager.addView(this, params);
        // The view is added even when hidden, so a later show only changes visibility.
        if (!show) {
            rootView.setVisibility(GONE);
        }
    }

    /**
     * dp转换成px
     */
    public static int dpToPx(Context context, float dp) {
        // Scales by display density and truncates toward zero: 10dp at density 2.75 is 27.5,
        // returned as 27.
        float pxToDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        return (int) pxToDp;
    }
}
