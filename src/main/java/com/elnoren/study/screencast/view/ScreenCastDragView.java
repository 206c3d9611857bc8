/*
 * Draws a panel of four buttons (laser painter, spotlight, up, down) that the user can drag around
 * the screen and press. Every touch event goes to a GestureDetector whose listener finds which
 * button's on-screen rectangle contains the finger, highlights that button on down, and reports it
 * to the DragTouchListener as a tap or a long press. Scrolling moves the whole panel by
 * translation, clamped to the screen, the status bar and any visible soft keyboard. At the end of
 * every gesture, onTouchEvent resets the highlights and reports a release.
 */
package com.elnoren.study.screencast.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.libraryscreencast.R;

import com.elnoren.android.util.DimensionUtils;

public class ScreenCastDragView extends LinearLayout {

    public ImageView laserPainterView;
    public ImageView spotlightView;
    /**
     * Current translation in pixels from the panel's layout position; onScroll rewrites it and
     * applies it with setTranslationX and setTranslationY.
     */
    public int offsetX;
    public int offsetY;
    public ImageView upView;
    public ImageView downView;
    public static final String TAG = "DragView";
    public int screenWidth;
    public int screenHeight;
    /**
     * Status bar height, 0 when the system dimension is missing; used as the top bound when
     * dragging.
     */
    public int statusBarHeight;
    public boolean longPressed=false;

    public GestureDetector gestureDetector;

    /**
     * Takes a DragTouchListener, so it overloads rather than overrides View.setOnTouchListener;
     * passing a View.OnTouchListener reaches the platform method instead.
     */
    public void setOnTouchListener(DragTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public DragTouchListener touchListener;


    /**
     * Keeps per-gesture state: where the touch started and the translation at that moment, so
     * scroll positions are computed from the gesture start rather than summed step by step.
     */
    public GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        public int screenX;//控件所在窗口的坐标
        public int screenY;
        // Measured once, when the keyboard is first seen visible during a scroll, and reset to 0
        // when it is hidden.
        public int keyboardHeight;
        // Raw screen position recorded in onDown; every hit test uses it, so taps and long presses
        // are matched against where the finger went down.
        public int touchRawX;
        public int touchRawY;
        public int startOffsetY;
        public int startOffsetX;

        // getGlobalVisibleRect gives the view's visible area in screen coordinates, which matches
        // the raw touch position it is compared with.
        public final boolean isOverLaserView() {
            Rect rect = new Rect();
            laserPainterView.getGlobalVisibleRect(rect);
            return rect.contains(touchRawX, touchRawY);
        }

        public final boolean isOverSpotlightView() {
            Rect rect = new Rect();
            spotlightView.getGlobalVisibleRect(rect);
            return rect.contains(touchRawX, touchRawY);
        }

        public final boolean isOverUpView() {
            Rect rect = new Rect();
            upView.getGlobalVisibleRect(rect);
            return rect.contains(touchRawX, touchRawY);
        }

        public final boolean isOverDownView() {
            Rect rect = new Rect();
            downView.getGlobalVisibleRect(rect);
            return rect.contains(touchRawX, touchRawY);
        }

        // Checks in a fixed order and returns the first match: 1 laser, 2 spotlight, 3 up, 4 down,
        // or 0 when the touch is on none of them.
        public final int hitRegion() {
            if (isOverLaserView()) {
                return 1;
            } else if (isOverSpotlightView()) {
                return 2;
            } else if (isOverUpView()) {
                return 3;
            } else if (isOverDownView()) {
                return 4;
            }
            return 0;
        }

        // Sets the pressed drawable on the region's button and the normal drawable on the other
        // three; region 0 leaves all four normal.
        public final void highlightRegion(int region) {
            laserPainterView.setBackgroundResource(region == 1 ? R.drawable.study_screencast_laser_painter_press : R.drawable.study_screencast_laser_painter_normal);
            spotlightView.setBackgroundResource(region == 2 ? R.drawable.study_screencast_spotlight_press : R.drawable.study_screencast_spotlight_normal);
            upView.setBackgroundResource(region == 3 ? R.drawable.study_screencast_controller_up_press : R.drawable.study_screencast_controller_up_normal);
            downView.setBackgroundResource(region == 4 ? R.drawable.study_screencast_controller_down_press : R.drawable.study_screencast_controller_down_normal);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            int[] location = new int[2];
            getLocationOnScreen(location);
            screenX = location[0];
            screenY = location[1];
            touchRawX = (int) e.getRawX();
            touchRawY = (int) e.getRawY();

            //检测具体的手指范围，非整体
            if (isOverLaserView()) {
                highlightRegion(1);
            } else if (isOverSpotlightView()) {
                highlightRegion(2);
            } else if (isOverUpView()) {
                highlightRegion(3);
            } else if (isOverDownView()) {
                highlightRegion(4);
            }
            // Snapshot of the translation at the gesture start; onScroll adds the total finger
            // travel to it.
            startOffsetX = offsetX;
            startOffsetY = offsetY;
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            longPressed=false;
            e.getX();
            e.getY();
            // The region comes from the down position, not from where the finger lifted.
            int currentTapStatus = hitRegion();

            if (touchListener != null) {
                touchListener.onTap(currentTapStatus);
            }
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            longPressed=false;
            if(getContext() instanceof Activity){
                if(KeyboardUtils.isKeyboardVisible((Activity) getContext())){
                       if(keyboardHeight==0){
                           keyboardHeight =KeyboardUtils.getKeyboardHeight((Activity) getContext());
                       }
                }else{
                    keyboardHeight =0;
                }
            }
            // e1 is the down event, so tx is the total travel; e.g. startOffsetX 20 and a finger
            // moved 50px right give offsetX 70.
            float tx = e2.getRawX() - e1.getRawX();
            float ty = e2.getRawY() - e1.getRawY();
            offsetX = (int) (startOffsetX + tx);
            offsetY = (int) (startOffsetY + ty);

            // Keeps the translated left edge on screen: with getLeft() 40 and offsetX -100 the sum
            // is negative, so offsetX becomes -40 and the panel sits at x 0. getLeft() is the
            // layout position and is unaffected by translation.
            if(offsetX<0){
                if(offsetX+getLeft()<=0){
                    offsetX=-getLeft();
                }
            }
            if(offsetX>0){
                if(screenWidth-getRight()-offsetX<=0){
                    offsetX=screenWidth-getRight();
                }
            }  if(offsetY<0){
                if(offsetY+getTop()-statusBarHeight<0){
                    offsetY=-getTop()+statusBarHeight;
                }
            }
            // The bottom may not sink below the screen height less the status bar and keyboard:
            // e.g. screenHeight 2000, statusBarHeight 60, getBottom() 1700 and no keyboard allow
            // an offsetY of at most 240.
            if(offsetY>0){
                if(screenHeight-statusBarHeight-getBottom()-offsetY-keyboardHeight<0){
                    Log.d(TAG, "onScroll:   keyBorad"+keyboardHeight);
                    Log.d(TAG, "onScroll:   screenHeight"+screenHeight);
                    Log.d(TAG, "onScroll:   statusBarHeight"+statusBarHeight);
                    Log.d(TAG, "onScroll:   getBottom"+getBottom());
                    Log.d(TAG, "onScroll:   mLastDistanceY"+offsetY);
                    offsetY=screenHeight-statusBarHeight-getBottom()-keyboardHeight;
                }
            }
            setTranslationX(offsetX);
            Log.d(TAG, "onScroll:   mLastDistanceY"+offsetY);
            // The Y translation is the clamped offset, so the drawn position matches the bounds.
            setTranslationY(offsetY);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            longPressed=true;
            e.getX();
            e.getY();
            // The region goes to onLongPress2, where ScreenCastController starts repeated
            // selection from it.
            int pressedBtn = hitRegion();

            if (touchListener != null) {
                touchListener.onLongPress2(pressedBtn);
            }
            super.onLongPress(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }
    };

    public ScreenCastDragView(Context context) {
        this(context, null);
    }

    public ScreenCastDragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScreenCastDragView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public DragTouchListener getOnTouchListener() {
        return touchListener;
    }


    public final void initView() {
        screenWidth = DimensionUtils.getScreenWidthPx(getContext());
        screenHeight = DimensionUtils.getScreenHeightPx(getContext());
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        // gestureListener is a field initializer, so it is already built when this runs after
        // super().
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.study_screencast_screen_control_drag_view, this, true);
        laserPainterView = rootView.findViewById(R.id.iv_screen_laser_painter);

        spotlightView = rootView.findViewById(R.id.iv_screen_spoltlight);
        upView = rootView.findViewById(R.id.iv_screen_up);
        downView = rootView.findViewById(R.id.iv_screen_down);
        // Being clickable makes super.onTouchEvent return true on ACTION_DOWN, so the view keeps
        // receiving the rest of the gesture.
        setClickable(true);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees each event first, so on ACTION_UP a tap is reported through onTap
        // before the release below.
        gestureDetector.onTouchEvent(event);
        // Clears every highlight and reports a release at the end of each gesture, whether it was
        // a tap, a drag, a long press or a cancel.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            laserPainterView.setBackgroundResource(R.drawable.study_screencast_laser_painter_normal);
            spotlightView.setBackgroundResource(R.drawable.study_screencast_spotlight_normal);
            downView.setBackgroundResource(R.drawable.study_screencast_controller_down_normal);
            upView.setBackgroundResource(R.drawable.study_screencast_controller_up_normal);
            if (touchListener != null) {
                touchListener.onRelease();
                Log.d(TAG, "onScroll  release");
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * position is the hitRegion code: 0 none, 1 laser, 2 spotlight, 3 up, 4 down.
     */
    public interface DragTouchListener {
        public void onTap(int position);

        public void onRelease();

        public void onLongPress2(int position);
    }
}
