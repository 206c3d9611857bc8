/*
 * Puts a draggable floating button in its own overlay window, added through WindowManager above
 * other apps. Each constructor inflates the button layout into this view and attaches a
 * GestureDetector. setup must then be called once: it obtains the WindowManager, places a 60dp
 * window, records its position with FloatWindowManager under this class's name and adds the
 * window. Dragging moves the window and rewrites that record, a single tap goes to
 * OnFloatClickListener, and dismiss removes both the record and the window.
 */
package com.elnoren.fanya.aphone.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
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

import app.course.api.FloatWindowManager;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.R;

public class PPTActiveFloatWindow extends FrameLayout {


    /**
     * Null until setup runs, so dismiss and dragging only work after setup.
     */
    private WindowManager windowManager;
    private View          floatView;
    private TextView      contentText;


    public PPTActiveFloatWindow(@NonNull Context context) {
        super(context);
        initView();
    }

    public PPTActiveFloatWindow(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PPTActiveFloatWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 请求addView之后调用
     */
    public void hideFloat() {
        floatView.setVisibility(GONE);
    }

    /**
     * 请求addView之后调用
     */
    public void showFloat() {
        floatView.setVisibility(VISIBLE);
    }

    public void dismiss() {
        // Drops the position record first, then removes the window; calling this before setup
        // fails because windowManager is still null.
        FloatWindowManager.getInstance().removeWindow(PPTActiveFloatWindow.class.getName());
        windowManager.removeView(this);
    }

    public boolean isFloatVisible() {
        return floatView.getVisibility() == View.VISIBLE;
    }


    /**
     * With attachToRoot true, inflate returns the root, so floatView is this view itself: hiding
     * it hides the whole window content, and its layout params are the window params given to
     * addView.
     */
    private void initView() {
        //inflate view;
        floatView = LayoutInflater.from(getContext()).inflate(R.layout.ppt_active_float_button, this, true);
        contentText = (TextView) floatView.findViewById(R.id.tv_content);
        floatView.setOnTouchListener(touchListener);

        // Field initializers run before any constructor body, so gestureListener and touchListener
        // already exist when this line runs.
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    public void setup(boolean isShowOnAdd) {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int type;
        // Before Android O the overlay uses TYPE_SYSTEM_ALERT; from O on, apps must use
        // TYPE_APPLICATION_OVERLAY for windows drawn over other apps.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // FLAG_NOT_FOCUSABLE keeps key input with the app below, and FLAG_NOT_TOUCH_MODAL lets
        // touches outside the button reach the windows behind it.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888);
        // Top-left gravity makes params.x and params.y window offsets, the same frame that dragging
        // starts from.
        params.gravity = Gravity.LEFT | Gravity.TOP;

        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        int defaultW = size.x;

        //measure
        int hspec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int vspec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        floatView.measure(hspec, vspec);
        int floatViewWidth = floatView.getMeasuredWidth();
        int floatViewHeight = floatView.getMeasuredHeight();

        params.x = defaultW - floatViewWidth;
        params.y = (int) (DimensionUtils.dpToPx(getContext(), 92) - ScreenUtil.getDisplayInfo(windowManager).getHeight());

        FloatWindowManager.getInstance().removeWindow(PPTActiveFloatWindow.class.getName());
        FloatWindowManager.FloatWindowConfig floatWindowConfig = FloatWindowManager.getInstance().getWindowToShow(getContext());
        params.x = floatWindowConfig.getX();
        params.y = floatWindowConfig.getY();

        // These two values set the position the window is added at, taken from
        // FloatWindowManager's helpers with 76 and 100 passed as given.
        params.x = FloatWindowManager.getInitialX(getContext(), 76);
        params.y = FloatWindowManager.getDefaultY(getContext(),100, true);
        // Fixes the window at 60dp square, replacing the WRAP_CONTENT size from the constructor
        // call.
        params.width = (int) DimensionUtils.dpToPx(getContext(), 60);
        params.height = (int) DimensionUtils.dpToPx(getContext(), 60);
        // The record stores a 72dp height together with the position; onScroll rewrites it on each
        // move and dismiss removes it.
        FloatWindowManager.getInstance().putWindow(PPTActiveFloatWindow.class.getName(),new FloatWindowManager.FloatWindowConfig().setHeight((int) DimensionUtils.dpToPx(getContext(), 72)).setX(params.x).setY(params.y));
        windowManager.addView(this, params);

        // Hiding happens after addView, so the window already exists at its spot and showFloat can
        // reveal it later.
        if (!isShowOnAdd) {
            hideFloat();
        }
    }

    /**
     * Called from onSingleTapUp; when it is null, taps are ignored.
     */
    private OnFloatClickListener clickListener;

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every touch on the button goes to the detector, which turns it into down, scroll and
            // tap callbacks.
            return gestureDetector.onTouchEvent(event);
        }
    };

    private GestureDetector gestureDetector;
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        private int startX;
        private int startY;

        @Override
        public boolean onDown(MotionEvent e) {
            // Records the window's position at touch-down. onScroll adds the total finger
            // travel to it, so a move of e.g. (+30, -10) from (500, 800) gives (530, 790).
            WindowManager.LayoutParams startParams = (WindowManager.LayoutParams) floatView.getLayoutParams();
            startX = startParams.x;
            startY = startParams.y;
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Raw screen coordinates are used because the window moves under the finger;
            // coordinates relative to the view would shift with every update.
            float deltaX = e2.getRawX() - e1.getRawX();
            float deltaY = e2.getRawY() - e1.getRawY();
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) floatView.getLayoutParams();
            layoutParams.x = (int) (startX + deltaX);
            layoutParams.y = (int) (startY + deltaY);
            // Writes the new position on every move, so FloatWindowManager holds where the button
            // was last dragged.
            FloatWindowManager.getInstance().putWindow(PPTActiveFloatWindow.class.getName(),new FloatWindowManager.FloatWindowConfig().setHeight((int) DimensionUtils.dpToPx(getContext(), 72)).setX(layoutParams.x).setY(layoutParams.y));
            windowManager.updateViewLayout(floatView, layoutParams);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Fires only for a tap that did not turn into a scroll, so a drag never triggers the
            // click.
            if (clickListener != null) clickListener.onClick();
            return true;
        }
    };


    public boolean isFloatShowing() {
        return floatView.getVisibility() == VISIBLE;
    }


    /**
     * This overload takes OnFloatClickListener, not View.OnClickListener; taps reach it only
     * through onSingleTapUp.
     */
    public void setOnClickListener(OnFloatClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public OnFloatClickListener getOnClickListener(){
        return clickListener;
    }

    public static interface OnFloatClickListener {
        public void onClick();
    }

}
