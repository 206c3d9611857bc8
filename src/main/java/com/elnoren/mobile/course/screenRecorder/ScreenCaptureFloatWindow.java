/*
 * Floating overlay of recording controls drawn above other apps: a time label, a start/pause
 * button that initView hides, and a stop button whose clicks go to a RecordControlListener. setup
 * must run first: it gets the WindowManager and adds the view near the right edge, its own height
 * plus 130dp from the top, hidden if asked. After that, show, hide and setTime only change the
 * view, and remove detaches it. Dragging the root moves the window through a GestureDetector that
 * rewrites the layout params' x and y.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class ScreenCaptureFloatWindow extends FrameLayout {
    public TextView timeText;
    public TextView startPauseText;
    public TextView stopText;
    public RecordControlListener listener;
    /**
     * Inflation attaches to this view and returns it, so rootView is this object and its layout
     * params are the WindowManager params given in setup.
     */
    public View rootView;
    public WindowManager windowManager;

    public GestureDetector gestureDetector;

    public View.OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    };

    public GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Position at touch-down, with x taken from the on-screen location and y from the window
        // layout params; scroll offsets are added to these.
        public int startX, startY;
        @Override
        public boolean onDown(MotionEvent e) {
            int[] location = new int[2];
            rootView.getLocationOnScreen(location);
            startX = location[0];
            startY = ((WindowManager.LayoutParams) rootView.getLayoutParams()).y;

            // Returning true claims the gesture, so the detector keeps receiving the move events
            // that drive onScroll.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Each scroll uses the total raw travel since the down event rather than the
            // incremental distance arguments, so rounding does not build up. Example: start at
            // (810, 540), finger 20 left and 50 down, window moves to (790, 590).
            float distX = e2.getRawX() - e1.getRawX();
            float distY = e2.getRawY() - e1.getRawY();
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams)rootView.getLayoutParams();
            layoutParams.x = (int) (startX + distX);
            layoutParams.y = (int) (startY + distY);
            windowManager.updateViewLayout(rootView, layoutParams);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Taps on the root are not consumed; actions come only from the two text buttons.
            return false;
        }
    };

    public ScreenCaptureFloatWindow(@NonNull Context context) {
        super(context);
        initView();
    }

    public ScreenCaptureFloatWindow(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScreenCaptureFloatWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public interface RecordControlListener {
        void onStartPause();
        void onStop();
    }

    public final void initView() {
        //inflate出布局
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.screen_capture_window, this, true);
        timeText = rootView.findViewById(R.id.tv_time);
        timeText.setText("00:00");
        startPauseText = rootView.findViewById(R.id.tv_start_pause);
        // The start/pause button starts hidden, so its listener cannot fire until something makes
        // it visible.
        startPauseText.setVisibility(GONE);
        stopText = rootView.findViewById(R.id.tv_stop);
        stopText.setText("结束录制");

        rootView.setOnTouchListener(touchListener);
        startPauseText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Instrumentation hooks bracket the click; the null check covers clicks that
                // arrive before setOnClickListener has been called.
                NBSActionInstrumentation.onClickEventEnter(view);
                if (listener != null) {
                    listener.onStartPause();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        stopText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (listener != null) {
                    listener.onStop();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    /**
     * Replaces any previous listener; passing null makes both buttons do nothing.
     */
    public void setOnClickListener(RecordControlListener mOnClickListener) {
        listener = mOnClickListener;
    }

    public RecordControlListener getOnClickListener() {
        return listener;
    }

    public boolean isVisible() {
        return rootView.getVisibility() == VISIBLE;
    }

    public boolean isShowing() {
        // Same check as isVisible; both read the root visibility that setup, show and hide set.
        return rootView.getVisibility() == VISIBLE;
    }

    /**
     * 删除控件
     */
    public void remove() {
        // Needs setup to have run, since windowManager stays null until then.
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
     */
    public void setup(boolean show) {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int type;
        int flag;

        // The window type depends on the API level; on both branches the flags keep key input with
        // the app underneath and let touches outside the view pass through.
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
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        int screenWidth = size.x;
        int specMode = MeasureSpec.UNSPECIFIED;
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, specMode);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, specMode);
        rootView.measure(widthMeasureSpec, heightMeasureSpec);
        int width = rootView.getMeasuredWidth();
        int height = rootView.getMeasuredHeight();
        // Example: 1080-wide display, view 300x150, density 3 gives x = 1080 - 300 + 30 = 810 and
        // y = 150 + 390 = 540.
        params.x = screenWidth - width + dpToPx(getContext(), 10);
        params.y = height + dpToPx(getContext(), 130);
        windowManager.addView(this, params);
        // The view is added even when it starts hidden, so a later show is only a visibility
        // change.
        if (!show) {
            rootView.setVisibility(GONE);
        }
    }

    /**
     * dp转换成px
     */
    public static int dpToPx(Context context, float dp) {
        // Scales by display density and truncates toward zero: 130dp at density 2.75 is 357.5,
        // returned as 357.
        float pxToDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        return (int) pxToDp;
    }
}
