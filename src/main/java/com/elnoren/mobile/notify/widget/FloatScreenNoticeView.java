/*
 * Floating window view that follows the finger and shows the screen-projection state. It registers
 * on EventBus when built, swaps its icon on each ScreenProjectionEvent, and unregisters on detach.
 * onTouchEvent moves the window by rewriting the WindowManager params obtained from the
 * application. A release within 5 px of the press on both axes counts as a click on the locally
 * stored listener.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnoren.mobile.AppApplication;
import com.elnoren.mobile.R;

import event.ScreenProjectionEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 会议通知当前是否传屏后固定窗
 */

public class FloatScreenNoticeView extends LinearLayout {
    public WindowManager windowManager;
    public View contentView;
    /**
     * downX and downY hold the press point inside the view; rawX and rawY hold the current finger
     * position on screen, minus the status bar height.
     */
    public float downX;
    public float downY;
    public float rawX;
    public float rawY;
    public float downRawX;
    public float downRawY;
    public ImageView screenImage;
    public OnClickListener clickListener;
    public WindowManager.LayoutParams layoutParams;

    public FloatScreenNoticeView(Context context) {
        super(context);
        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = ((AppApplication) getContext().getApplicationContext()).getFloatWindowParams();
        contentView = LayoutInflater.from(context).inflate(R.layout.float_view_notice_screen, this, true);
        screenImage = (ImageView) findViewById(R.id.notice_screen);
        EventBus.getDefault().register(this);
    }

    public void hide() {
        contentView.setVisibility(GONE);
    }

    public void show() {
        contentView.setVisibility(VISIBLE);
    }

    public final void updateWindowPosition() {
        // Places the window corner so the pressed spot stays under the finger. Pressing at (30,20)
        // in the view with the finger at screen (230,460) gives x 200 and y 440.
        layoutParams.x = (int) (rawX - downX);
        layoutParams.y = (int) (rawY - downY);
        windowManager.updateViewLayout(FloatScreenNoticeView.this, layoutParams);
    }


    @Override
    public void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect outRect = new Rect();
        getWindowVisibleDisplayFrame(outRect);
        int statusBarHeight = outRect.top;
        rawX = event.getRawX();
        // The top of the visible frame is taken as the status bar height and subtracted from raw y
        // before it reaches the window params.
        rawY = event.getRawY() - statusBarHeight;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                updateWindowPosition();
                break;
            }
            case MotionEvent.ACTION_UP: {
                updateWindowPosition();
                downY = 0;
                downX = 0;
                if (Math.abs(rawX - downRawX) < 5 && Math.abs(rawY - downRawY) < 5) {
                    if (clickListener != null) {
                        clickListener.onClick(this);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                downRawX = rawX;
                downRawY = rawY;
                break;
            }
        }
        // Returning true keeps the rest of the gesture coming here, so the framework's own click
        // handling never runs.
        return true;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is stored here rather than passed to View, because onTouchEvent consumes
        // every event and calls it directly.
        clickListener = l;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCallTime(ScreenProjectionEvent event) {
        // Status 0 shows the projection-screen image and any other value shows the close-screen
        // image; EventBus delivers the event on the main thread.
        if (event.getStatus() == 0) {
            screenImage.setImageResource(R.drawable.notice_projection_screen);
        } else {
            screenImage.setImageResource(R.drawable.notice_close_screen);
        }
    }


}
