/*
 * A small floating video window that is placed through WindowManager. Touches on it drag the
 * window, and a tap of under 5 px calls the stored click listener. setStatusData puts a single
 * child into the container: a MainView for screen-share uids, otherwise a MeetGridItemView, both
 * in minimised mode. windowParams must be supplied before dragging can move the window.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.ConferenceUserManager;
import com.elnoren.mobile.conferencesw.UserStatusData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.event.ResetEvent;


public class FloatOnlineCourseMiniumVideoView extends LinearLayout {
    public static final String TAG = "FloatOnlineCourseMiniumVideoView";


    public FloatOnlineCourseMiniumVideoView(Context context) {
        super(context);

        // Uses the application context's window manager. updateWindowPosition uses it to move this
        // view inside the window.
        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.float_view_online_course_minium_video, this, true);

        container = findViewById(R.id.rl_container);
    }

    /**
     * Resizes only the inner container; the floating window's own size comes from windowParams.
     */
    public void setContainerSize(int width, int height) {
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        container.setLayoutParams(layoutParams);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lasts only while the view is attached, because onDetachedFromWindow
        // unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public OnClickListener clickListener;

    /**
     * Only stored, not passed to View. onTouchEvent consumes every event and calls this listener
     * itself when a touch counts as a tap.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    /**
     * These must be the params the view was added to the window with; until they are set,
     * updateWindowPosition does nothing.
     */
    public void setWindowManagerParams(WindowManager.LayoutParams params) {
        this.windowParams = params;
    }

    public WindowManager windowManager;

    // 窗口参数
    public WindowManager.LayoutParams windowParams;

    // 上次触摸位置
    public float rawX, rawY;
    // 触摸相对视图左上角的偏移
    public float touchOffsetX, touchOffsetY;
    /**
     * Position at ACTION_DOWN, compared with the position at ACTION_UP to tell a tap from a drag.
     */
    public float downRawX, downRawY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        Rect outRect = new Rect();
        // The top of the visible frame is subtracted from raw y, so the computed window y does not
        // include the status bar height.
        getWindowVisibleDisplayFrame(outRect);
        int stateBar = outRect.top;

        rawX = event.getRawX();
        rawY = event.getRawY() - stateBar; // 状态栏偏移

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The grab point inside the view, kept so that the same point stays under the
                // finger while dragging.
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
                touchOffsetX = touchOffsetY = 0f;
                // A move of less than 5 px on both axes counts as a click. Example: down at
                // (200,300) and up at (203,302) calls clickListener.
                if(Math.abs(rawX - downRawX)<5 && Math.abs(rawY - downRawY) < 5){
                    if(clickListener!=null){
                        clickListener.onClick(this);
                    }
                }
                break;
        }


        // Always returns true, so this view keeps receiving the MOVE and UP events of every
        // gesture it saw start.
        return true;
    }

    public void setStatusData(UserStatusData statusData) {
        // Setting the same instance again does not rebuild the child view.
        if(this.statusData == statusData){
            return;
        }
        this.statusData = statusData;
        if(statusData == null){
            int count = container.getChildCount();
            if(count > 0){
                for(int i = 0; i<count; i++){
                    // Index 0 is read every time because each pass removes that child; count was
                    // taken before the loop started.
                    View view = container.getChildAt(0);
                    if(view!=null &&  view instanceof MainView){
                        ((MainView)view).setStatusData(null);
                    }else if(view!= null && view instanceof  MeetGridItemView){
                        ((MeetGridItemView)view).setStatusData(null);
                    }
                    container.removeView(view);
                }
            }
            return;
        }
        // Whichever view is chosen, the old children are removed first, so the container holds one
        // child filling it.
        if(ConferenceUserManager.isScreenShareUid(statusData.mUid)){
            MainView view = new MainView(getContext());
            view.setShowMinium(true);
            view.setStatusData(statusData);
               container.removeAllViews();
            container.addView(view,new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        }else{
            MeetGridItemView view = new MeetGridItemView(getContext());
            view.setShowMinium(true);
            view.setStatusData(statusData);
            container.removeAllViews();
            container.addView(view,new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public UserStatusData statusData;

    public UserStatusData getUserStatusData() {
        return statusData;
    }

    /**
     * The window's top-left corner equals the finger position minus the grab offset. Example: raw
     * (300,500) with offset (20,30) gives x=280, y=470.
     */
    public final void updateWindowPosition() {
        if (windowParams != null) {
            windowParams.x = (int) (rawX - touchOffsetX);
            windowParams.y = (int) (rawY - touchOffsetY);
            windowManager.updateViewLayout(this, windowParams);
        }
    }

    @Subscribe
    public void dealEvent(ResetEvent event) {
    }

    public RelativeLayout container;

}
