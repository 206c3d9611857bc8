/*
 * Shows a draggable floating icon for an online course, and the icon appears only while the local
 * user is the one sharing the screen. The constructor inflates the layout and sets the icon state
 * once. While the view is attached to a window, each ResetEvent delivered on the main thread
 * checks the share state again. Touches are handled here instead of by the framework: a press
 * records where the finger sits inside the view, each move shifts the window through the stored
 * layout params, and a release that barely moved counts as a click.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.mobile.conferencesw.ConferenceUserManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.event.ResetEvent;

public class FloatOnlineCourseView extends LinearLayout {

    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public View.OnClickListener clickListener;
    public ImageView iconView;

    //手指相对控件左上角的横纵坐标值
    public float touchOffsetX;
    public float touchOffsetY;

    //手指距离整个屏幕左上角的横纵坐标
    public float rawX;
    public float rawY;

    //手指第一次接触屏幕时的坐标
    public float downRawX;
    public float downRawY;

    public FloatOnlineCourseView(Context context) {
        super(context);
        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.float_view_online_course, this, true);
        iconView = (ImageView) findViewById(R.id.iv);
        refreshShareIcon();
    }

    public final void refreshShareIcon() {
        UserStatusData screenUserStatusData = ConferenceUserManager.getInstance().getScreenShareData();
        // The icon shows only when share data exists and its uid is this user's. No share, or a
        // share by someone else, sets GONE so the icon takes no space.
        if (screenUserStatusData != null && ConferenceUserManager.isSelfUid(screenUserStatusData.mUid)) {
            iconView.setImageResource(R.drawable.icon_course_online_pop_stop_share);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    public final void updateWindowPosition() {
        // These params stay null until setWindowManagerParams is called, and until then drags do
        // not move the window.
        if (layoutParams != null) {
            //根据指头滑动的实际距离更新浮层View的坐标
            //注意这里一定要减去之前手指相对于控件自身的坐标
            layoutParams.x = (int) (rawX - touchOffsetX);
            layoutParams.y = (int) (rawY - touchOffsetY);
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealEvent(ResetEvent event) {
        refreshShareIcon();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect rect = new Rect();
        getWindowVisibleDisplayFrame(rect);
        //getWindowVisibleDisplayFrame获取到的rect,top是状态栏高度,left是0,right是屏幕宽度,bottom是屏幕高度
        int statusBarHeight = rect.top;

        //获取相对屏幕的坐标，即以屏幕左上角为原点
        rawX = event.getRawX();
        // Subtracting the status bar height, read from the visible display frame, keeps the y
        // value in the same frame as the window's y position.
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
                // A tap is a release within 5 px of the press on both axes. A press at 100,200 and
                // a release at 103,198 give deltas of 3 and 2, so the click fires. Moving 5 px or
                // more on either axis makes it a drag only.
                if (Math.abs(rawX - downRawX) < 5 && Math.abs(rawY - downRawY) < 5) {
                    if (clickListener != null) {
                        clickListener.onClick(this);
                    }
                }
                break;
            default:
                break;
        }
        //返回值须为true,代表悬浮窗自身可触发监听
        return true;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    public void setWindowManagerParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }
}
