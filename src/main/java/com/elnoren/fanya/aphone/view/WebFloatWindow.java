/*
 * Shows a draggable floating button in an overlay window above other apps, with an optional
 * alternate background. The constructors inflate the button layout into this view and attach a
 * GestureDetector. showWindow then obtains the WindowManager, places the window at
 * FloatWindowManager's default spot and adds it, hidden if asked. Dragging moves the window
 * through its layout params, a single tap calls OnWebFloatClickListener, and dismiss removes the
 * window.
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

import com.elnoren.mobile.R;

public class WebFloatWindow extends FrameLayout {


    /**
     * Assigned only in showWindow, so dismiss and dragging need showWindow to have run.
     */
    private WindowManager windowManager;
    private View          floatView;
    private TextView      contentText;


    public WebFloatWindow(@NonNull Context context) {
        super(context);
        initView();
    }

    public WebFloatWindow(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WebFloatWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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
    public void show() {
        floatView.setVisibility(VISIBLE);
    }

    public void dismiss() {
        windowManager.removeView(this);
    }

    public boolean isFloatVisible() {
        return floatView.getVisibility() == View.VISIBLE;
    }


    /**
     * With attachToRoot true, inflate returns this view, so floatView is the window's own view and
     * its layout params are the WindowManager params.
     */
    private void initView() {
        //inflate view;
        floatView = LayoutInflater.from(getContext()).inflate(R.layout.web_float_button, this, true);
        contentText = (TextView) floatView.findViewById(R.id.tv_content);
        floatView.setOnTouchListener(touchListener);

        // gestureListener and touchListener are field initializers and already exist here, since
        // those run before the constructor body.
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    public void showWindow(boolean isShowOnAdd,int floatType) {
        // Only floatType 1 swaps the text view's background; any other value keeps the one from
        // the layout.
        if (floatType == 1) {
            contentText.setBackgroundResource(R.drawable.ic_live_float_button);
        }
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int type;
        // Picks the overlay type by platform level: TYPE_SYSTEM_ALERT before Android O,
        // TYPE_APPLICATION_OVERLAY from O on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // WRAP_CONTENT keeps the window at the button's size. The flags keep key focus with the
        // app below and let touches outside the button pass through.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888);
        // With top-left gravity, x and y are offsets from the screen's top-left corner, the same
        // frame onScroll works in.
        params.gravity = Gravity.LEFT | Gravity.TOP;

        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);

        //measure
        int hspec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int vspec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        floatView.measure(hspec, vspec);
        int floatViewWidth = floatView.getMeasuredWidth();
        int floatViewHeight = floatView.getMeasuredHeight();

        // The initial position comes from FloatWindowManager with 76 and 100 passed as given; it
        // is not recorded anywhere.
        params.x = FloatWindowManager.getInitialX(getContext(), 76);
        params.y = FloatWindowManager.getDefaultY(getContext(),100,true);
        windowManager.addView(this, params);

        // The window is added first and hidden afterwards, so show can reveal it later without
        // adding it again.
        if (!isShowOnAdd) {
            hideFloat();
        }
    }
    private OnWebFloatClickListener clickListener;
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    };

    private GestureDetector gestureDetector;
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        private int startX;
        private int startY;

        @Override
        public boolean onDown(MotionEvent e) {
            // Stores the window origin at touch-down. onScroll positions the window from this
            // point plus the total travel since the down event.
            WindowManager.LayoutParams downParams = (WindowManager.LayoutParams) floatView.getLayoutParams();
            startX = downParams.x;
            startY = downParams.y;
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Raw coordinates are measured on the screen, so the distance stays correct while the
            // window moves under the finger; e1 is the down event, so this is the total travel.
            float deltaX = e2.getRawX() - e1.getRawX();
            float deltaY = e2.getRawY() - e1.getRawY();
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) floatView.getLayoutParams();
            layoutParams.x = (int) (startX + deltaX);
            layoutParams.y = (int) (startY + deltaY);
            // The new position lives only in the layout params and is gone once the window is
            // removed.
            windowManager.updateViewLayout(floatView, layoutParams);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap that became a scroll never arrives here, so dragging does not fire the click.
            if (clickListener != null) clickListener.onClick();
            return true;
        }
    };


    public boolean isFloatShowing() {
        return floatView.getVisibility() == VISIBLE;
    }


    /**
     * Overloads View.setOnClickListener with a different listener type; taps reach it only through
     * onSingleTapUp.
     */
    public void setOnClickListener(WebFloatWindow.OnWebFloatClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public WebFloatWindow.OnWebFloatClickListener getOnClickListener(){
        return clickListener;
    }

    public static interface OnWebFloatClickListener {
        public void onClick();
    }

}
