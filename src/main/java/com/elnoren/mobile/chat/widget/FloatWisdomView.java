/*
 * Shows a draggable floating icon that always displays the stop-casting image, using the
 * online-course layout and its image view. The view has no event subscriptions. The caller must
 * supply window params through setWindowManagerParams before drags can move it. A press records
 * the finger offset, each move and the final release reposition the window, and a release within 5
 * px of the press is delivered to the stored listener as a click.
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

public class FloatWisdomView extends LinearLayout {

    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public View.OnClickListener clickListener;


    //手指相对控件左上角的横纵坐标值
    public float touchOffsetX;
    public float touchOffsetY;

    //手指距离整个屏幕左上角的横纵坐标
    public float rawX;
    public float rawY;

    //手指第一次接触屏幕时的坐标
    public float downRawX;
    public float downRawY;

    public ImageView iconView;

    public FloatWisdomView(Context context) {
        super(context);
        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.float_view_online_course, this, true);
        iconView = (ImageView) findViewById(R.id.iv);
        showStopCastIcon();
    }

    public final void showStopCastIcon() {
        iconView.setImageResource(R.drawable.icon_wisdom_pop_stop_cast);
    }

    public final void updateWindowPosition() {
        // While the params are null, moves and releases still update the stored coordinates but
        // leave the window where it is.
        if (layoutParams != null) {
            //根据指头滑动的实际距离更新浮层View的坐标
            //注意这里一定要减去之前手指相对于控件自身的坐标
            layoutParams.x = (int) (rawX - touchOffsetX);
            layoutParams.y = (int) (rawY - touchOffsetY);
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect rect = new Rect();
        getWindowVisibleDisplayFrame(rect);
        //getWindowVisibleDisplayFrame获取到的rect,top是状态栏高度,left是0,right是屏幕宽度,bottom是屏幕高度
        int statusBarHeight = rect.top;

        //获取相对屏幕的坐标，即以屏幕左上角为原点
        rawX = event.getRawX();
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
                // The offsets are cleared only after the final position has been applied, so the
                // release still lands the window under the finger.
                touchOffsetY = 0;
                touchOffsetX = 0;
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
