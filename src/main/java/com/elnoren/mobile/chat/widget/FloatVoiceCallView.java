/*
 * Shows a draggable floating label for a voice call. It reads as waiting for an answer until the
 * call is connected, and after that it shows the elapsed time carried by CallDurationEvent posts.
 * The window params come from the application at construction, so the view can be moved straight
 * away. The view registers with EventBus in its constructor and unregisters on detach. A press
 * records the finger's offset inside the view, moves reposition the window, and a release near the
 * press point is treated as a click.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.AppApplication;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.CallManager;
import com.elnoren.mobile.chat.manager.VoiceCallManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.chat.event.CallDurationEvent;

public class FloatVoiceCallView extends LinearLayout {


    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public View.OnClickListener clickListener;
    public TextView statusText;
    //手指相对控件左上角的横纵坐标值
    public float touchOffsetX;
    public float touchOffsetY;

    //手指距离整个屏幕左上角的横纵坐标
    public float rawX;
    public float rawY;

    //手指第一次接触屏幕时的坐标
    public float downRawX;
    public float downRawY;

    public FloatVoiceCallView(Context context) {
        super(context);
        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // updateWindowPosition writes x and y straight into this object and has no null check, so
        // it relies on the application returning params here.
        layoutParams = ((AppApplication) getContext().getApplicationContext()).getFloatWindowParams();
        LayoutInflater.from(context).inflate(R.layout.float_view_voice_call, this, true);
        statusText = (TextView) findViewById(R.id.float_voice_tv);
        EventBus.getDefault().register(this);
        //如果通话还未接通 需要显示等待对方接听
        if (VoiceCallManager.getInstance(context).getState() != CallManager.CallingState.IN_CALL) {
            statusText.setText(R.string.wait_answer);
        }
    }

    public final void updateWindowPosition() {
        //根据指头滑动的实际距离更新浮层View的坐标
        //注意这里一定要减去之前手指相对于控件自身的坐标
        layoutParams.x = (int) (rawX - touchOffsetX);
        layoutParams.y = (int) (rawY - touchOffsetY);
        windowManager.updateViewLayout(this, layoutParams);
    }

    @Override
    public void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect rect = new Rect();
        getWindowVisibleDisplayFrame(rect);
        //getWindowVisibleDisplayFrame获取到的rect,top是状态栏高度,left是0,right是屏幕宽度,bottom是屏幕高度
        int statusBarHeight = rect.top;

        //获取相对屏幕的坐标，即以屏幕左上角为原点
        rawX = event.getRawX();
        // The status bar height is removed so that y is measured in the same frame as the window's
        // y position.
        rawY = (event.getRawY() - statusBarHeight);

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //获取相对控件的坐标，即以控件左上角为原点
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                downRawX = rawX;
                downRawY = rawY;
                break;
            case MotionEvent.ACTION_MOVE:
                updateWindowPosition();
                break;
            case MotionEvent.ACTION_UP:
                updateWindowPosition();
                touchOffsetY = 0;
                touchOffsetX = 0;
                // A press at 50,50 and a release at 52,54 give deltas of 2 and 4, which counts as
                // a click. A movement of 5 px or more on either axis is treated as a drag.
                if (Math.abs(rawX - downRawX) < 5 && Math.abs(rawY - downRawY) < 5) {
                    if (clickListener != null) {
                        clickListener.onClick(this);
                    }
                }
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCallTime(CallDurationEvent event) {
        // The subscription delivers this on the main thread, so the text can be set directly. Each
        // event replaces the whole label.
        String callTime = event.getCallTime();
        statusText.setText(callTime);
    }
}
