/*
 * A floating time-mark icon for a window overlay that is dragged by handling raw touches directly.
 * The down event stores the finger's offset inside the view and the start point. Move and up
 * events reposition the window so the finger keeps that offset, and an up within 5 pixels of the
 * start on both axes reports a click. setWindowManagerParams must be called before the first move,
 * because updateViewPosition writes into layoutParams without a null check.
 */
package com.elnoren.record.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.elnoren.android.log.LogFacade;
import com.elnoren.libhtmleditor.R;

/**
 * 弹出视频截取时间图标
 */
public class MarkVideoView extends LinearLayout{
    /**
     * Finger position inside the view at press time, kept so the window does not jump under the
     * finger.
     */
    public float downX,downY;

    /**
     * Latest screen coordinates, with y adjusted by the visible frame's top.
     */
    public float rawX,rawY;

    /**
     * Start point for the tap test on release.
     */
    public float clickStartX,clickStartY;

    public WindowManager windowManager;

    public OnClickListener clickListener;

    public WindowManager.LayoutParams layoutParams;


    public MarkVideoView(Context context) {
        super(context);
        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_video_mark_ball,this);
    }

    public void setWindowManagerParams(WindowManager.LayoutParams lp){
        this.layoutParams = lp;
    }

    public final void updateViewPosition(){
        // Example: raw (300,500) minus down offset (20,15) places the window at (280,485).
        layoutParams.x = (int) (rawX - downX);
        layoutParams.y = (int) (rawY - downY);
        windowManager.updateViewLayout(this,layoutParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect outRect = new Rect();
        getWindowVisibleDisplayFrame(outRect);
        // Top of the visible display frame, used as the status bar height.
        int statusBarHeight = outRect.top ;
        System.out.println("statusBarHeight:" + statusBarHeight);

        rawX = event.getRawX();
        rawY = event.getRawY() - statusBarHeight ;

        LogFacade.createWriter().i("tag","currX" + rawX + "====currY" + rawY);
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                //记录开始拖动时的坐标
                downX = event.getX();
                downY = event.getY();
                clickStartX = rawX;
                clickStartY = rawY;
                LogFacade.createWriter().i("tag","startX" + downX + "====startY" + downY);
                break;
            case MotionEvent.ACTION_MOVE:
                //更新view位置
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                //更新view位置
                updateViewPosition();

                //重置
                downY = 0;
                downX = 0;
                // Strictly below 5 on each axis counts as a tap; a 5-pixel move on either axis
                // does not.
                if (Math.abs(rawX - clickStartX) < 5
                        && Math.abs(rawY - clickStartY) < 5 && clickListener != null){
                             clickListener.onClick(this);
                }
                break;
        }

        // Returns true for every action so later moves and the release keep arriving here.
        return true;
    }

    @Override
    public void setOnClickListener(OnClickListener listener){
        this.clickListener = listener;
    }

}
