/*
 * A floating mark button for a window overlay, dragged by handling raw touches directly. On down
 * it records where the finger sits inside the view and where the press started on screen. On move
 * and up it places the window so the finger keeps that same offset inside it. On up it reports a
 * click if the finger moved less than 5 pixels on each axis. No move happens until
 * setWindowManagerParams supplies the params used to add the view.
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
 * 标记悬浮窗
 */
public class MarkRecordView extends LinearLayout {
    /**
     * Touch point relative to the view's top-left at press time; it is subtracted from the raw
     * pointer so the window stays under the finger.
     */
    public float downX, downY;

    /**
     * Latest screen coordinates, with y reduced by the top of the visible display frame.
     */
    public float rawX, rawY;

    /**
     * Screen point of the press, compared on release to tell a tap from a drag.
     */
    public float clickStartX, clickStartY;

    public WindowManager windowManager;

    public OnClickListener clickListener;

    public WindowManager.LayoutParams layoutParams;


    public MarkRecordView(Context context) {
        super(context);
        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.voice_recording_mark_ball, this);
    }

    public void setWindowManagerParams(WindowManager.LayoutParams lp) {
        this.layoutParams = lp;
    }

    public final void updateViewPosition() {
        if (layoutParams != null) {
            // Example: pointer at (300,500) with down offset (20,15) puts the window at (280,485).
            layoutParams.x = (int) (rawX - downX);
            layoutParams.y = (int) (rawY - downY);
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect outRect = new Rect();
        getWindowVisibleDisplayFrame(outRect);
        // The top of the visible display frame is used as the status bar height.
        int statusBarHeight = outRect.top;
        System.out.println("statusBarHeight:" + statusBarHeight);

        rawX = event.getRawX();
        rawY = event.getRawY() - statusBarHeight;

        LogFacade.createWriter().i("tag", "currX" + rawX + "====currY" + rawY);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 记录开始拖动时的坐标。
                downX = event.getX();
                downY = event.getY();
                clickStartX = rawX;
                clickStartY = rawY;
                LogFacade.createWriter().i("tag", "startX" + downX + "====startY" + downY);
                break;
            case MotionEvent.ACTION_MOVE:
                // 更新view位置。
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                // 更新view位置。
                updateViewPosition();

                // 重置。
                downY = 0;
                downX = 0;

                // Both differences must be strictly under 5: a release (3,4) pixels from the start
                // clicks, but one (5,0) away does not. The click fires after the final position
                // update.
                if (Math.abs(rawX - clickStartX) < 5
                        && Math.abs(rawY - clickStartY) < 5 && clickListener != null) {
                    clickListener.onClick(this);
                }
                break;
        }

        // Consuming every action keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

}
