/*
 * A LinearLayout of six image buttons that the user can press and drag around the screen. Every
 * touch goes to a GestureDetector. Its listener records the raw down point, highlights the button
 * under it, and reports taps and long presses as a zone code through OnDragListener: 1 to 6, or 0
 * for no button. A drag moves the whole strip by translation, clamped to the screen edges, the
 * status bar and any visible soft keyboard. On finger lift or cancel, onTouchEvent restores normal
 * backgrounds and the button visibility set by the mode flags, then calls onRelease.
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

import com.elnoren.android.util.ScreenUtil;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.libraryscreencast.R;

/**
 * Decoupling drag buttons.
 * 解耦大屏云展的拖动按钮
 */
public class ScreenCastImageDragView extends LinearLayout {

    public static final String TAG = "DragView";
    /**
     * 激光笔button
     */
    public ImageView laserButton;

    /**
     * 聚光灯button
     */
    public ImageView spotlightButton;

    /**
     * 放大button
     */
    public ImageView zoomLargeButton;

    /**
     * 缩小button
     */
    public ImageView zoomSmallButton;

    /**
     * 旋转button
     */
    public ImageView rotateButton;

    /**
     * 比较button
     */
    public ImageView compareButton;
    public boolean dragging = false;

    public OnDragListener touchListener;
    /**
     * Checked before previewMode wherever button appearance is chosen, so compare mode wins when
     * both flags are true.
     */
    public boolean compareMode = false;
    /**
     * 是否需要切换到预览模式
     */
    public boolean previewMode = false;
    /**
     * Current translation in pixels relative to the laid-out position. It is kept across gestures,
     * so each new drag starts where the last one ended.
     */
    public int offsetX;
    public int offsetY;


    public ScreenCastImageDragView(Context context) {
        this(context, null);
    }

    /**
     * The action argument is the zone code from getTouchedZone: 0 to 6.
     */
    public interface OnDragListener {
        /**
         * 长按事件
         */
        void onLongPress3(int action);

        /**
         * 单击事件
         */
        void onTap(int action);

        /**
         * 手指抬起
         */
        void onRelease();
    }

    public OnDragListener getOnTouchListener() {
        return touchListener;
    }

    public void setOnTouchListener(OnDragListener listener) {
        touchListener = listener;
    }

    /**
     * 屏幕宽高
     */
    public int screenWidth;
    /**
     * Stays 0 when the platform status bar dimension is not found; vertical clamping then allows
     * the very top of the screen.
     */
    public int statusBarHeight;
    public int screenHeight;


    public GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Raw screen coordinates of the latest down event. Every hit test, including those for
        // later taps and long presses, uses this point rather than the current event.
        public int downX;
        public int downY;
        // Cached on the first scroll frame where the keyboard is visible, and reset to 0 on the
        // first frame where it is hidden.
        public int keyboardHeight = 0;
        // Offsets captured at down, so onScroll can add the total finger travel instead of summing
        // per-frame deltas.
        public int startOffsetX;
        public int startOffsetY;
        public int screenLeft;
        public int screenTop;

        @Override
        public boolean onDown(MotionEvent e) {
            int[] location = new int[2];
            getLocationOnScreen(location);
            screenLeft = location[0];
            screenTop = location[1];

            downX = (int) e.getRawX();
            downY = (int) e.getRawY();

            // At most one button is highlighted, chosen in the order laser, spotlight, zoom in,
            // zoom out, rotate, compare. A down outside every button changes no background.
            if (isTouchingLaserButton()) {
                highlightButton(1);
            } else if (isTouchingSpotlightButton()) {
                highlightButton(2);
            } else if (isTouchingZoomLargeButton()) {
                highlightButton(3);
            } else if (isTouchingZoomSmallButton()) {
                highlightButton(4);
            } else if (isTouchingRotateButton()) {
                highlightButton(5);
            } else if (isTouchingCompareButton()) {
                highlightButton(6);
            }

            startOffsetX = offsetX;
            startOffsetY = offsetY;

            return true;
        }

        // Gives the button matching action its pressed drawable and the others it handles their
        // normal one, then reapplies the mode's visibility. Compare mode restyles only laser and
        // spotlight (with corner drawables) and hides zoom and rotate. Preview mode restyles laser
        // and rotate, shows zoom and rotate and hides compare. Otherwise all six are restyled, and
        // compare visibility is left as it is.
        public final void highlightButton(int action) {
            laserButton.setBackgroundResource(action == 1 ? R.drawable.study_screencast_laser_painter_press : R.drawable.study_screencast_laser_painter_normal);
            if (compareMode) {
                spotlightButton.setBackgroundResource(action == 2 ? R.drawable.study_screencast_spotlight_press_corner : R.drawable.study_screencast_spotlight_normal_corner);
                zoomSmallButton.setVisibility(View.GONE);
                zoomLargeButton.setVisibility(View.GONE);
                rotateButton.setVisibility(View.GONE);
            } else if (previewMode) {
                rotateButton.setBackgroundResource(action == 5 ? R.drawable.study_screencast_controller_rotate_press_corner : R.drawable.study_screencast_controller_rotate_normal_corner);
                zoomSmallButton.setVisibility(View.VISIBLE);
                zoomLargeButton.setVisibility(View.VISIBLE);
                rotateButton.setVisibility(View.VISIBLE);
                compareButton.setVisibility(View.GONE);
            } else {
                spotlightButton.setBackgroundResource(action == 2 ? R.drawable.study_screencast_spotlight_press : R.drawable.study_screencast_spotlight_normal);
                zoomLargeButton.setBackgroundResource(action == 3 ? R.drawable.study_screencast_controller_zoomlarge_press : R.drawable.study_screencast_controller_zoomlarge_normal);
                zoomSmallButton.setBackgroundResource(action == 4 ? R.drawable.study_screencast_controller_zoomsmall_press : R.drawable.study_screencast_controller_zoomsmall_normal);
                rotateButton.setBackgroundResource(action == 5 ? R.drawable.study_screencast_controller_rotate_press : R.drawable.study_screencast_controller_rotate_normal);
                compareButton.setBackgroundResource(action == 6 ? R.drawable.study_screencast_controller_compare_press : R.drawable.study_screencast_controller_compare_normal);
                zoomSmallButton.setVisibility(View.VISIBLE);
                zoomLargeButton.setVisibility(View.VISIBLE);
                rotateButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            dragging = false;
            int x = (int) e.getX();
            int y = (int) e.getY();

            // Hit-tests the down point stored in onDown, not the up event's position.
            int action = getTouchedZone();
            if (touchListener != null) {
                touchListener.onTap(action);
            }
            return super.onSingleTapUp(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            dragging = true;
            int x = (int) e.getX();
            int y = (int) e.getY();
            // Fires while the finger is still down; whatever the listener starts should be ended
            // in onRelease.
            int action = getTouchedZone();
            if (touchListener != null) {
                touchListener.onLongPress3(action);
            }
            super.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            dragging = false;
            // Keyboard height is looked up only when the context is an Activity; otherwise
            // keyboardHeight keeps its previous value, initially 0.
            if (getContext() instanceof Activity) {
                if (KeyboardUtils.isKeyboardVisible(((Activity) getContext()))) {
                    if (keyboardHeight == 0) {
                        keyboardHeight = KeyboardUtils.getKeyboardHeight(((Activity) getContext()));
                    }
                } else {
                    keyboardHeight = 0;
                }
            }

            // Total travel since the gesture's down event, in raw screen coordinates, so moving
            // the view does not shift the reference. Example: start offset 40 plus 25 pixels of
            // travel to the right gives offsetX 65.
            float mDistanceX = e2.getRawX() - e1.getRawX();
            float  mDistanceY = e2.getRawY() - e1.getRawY();
            offsetX = (int) (startOffsetX + mDistanceX);
            offsetY = (int) (startOffsetY + mDistanceY);


            // 以下做边界处理
            if (offsetX < 0 && offsetX + getLeft() <= 0) {
                // Left edge: an offset of -getLeft() places the view at x 0. Example: with getLeft
                // 100, an offset of -130 is clamped to -100.
                offsetX = -getLeft();
            }
            if (offsetX > 0 && screenWidth - getRight() - offsetX <= 0) {
                // Right edge: with screenWidth 1080 and getRight 900, an offset of 250 is clamped
                // to 180, so the right side lands at 1080.
                offsetX = (screenWidth - getRight());
            }

            if (offsetY < 0 && offsetY + (getTop() - statusBarHeight) < 0) {
                // Top edge keeps the view's top below the status bar. Example: with getTop 300 and
                // status bar 60, an offset of -280 gives 20 - 60 < 0, so the offset becomes -240.
                offsetY = -getTop() + statusBarHeight;
            }
            if (offsetY > 0 && screenHeight - statusBarHeight - getBottom() - offsetY - keyboardHeight < 0) {
                Log.d(TAG, "onScroll:   keyBorad" + keyboardHeight);
                Log.d(TAG, "onScroll:   screenHeight" + screenHeight);
                Log.d(TAG, "onScroll:   statusBarHeight" + statusBarHeight);
                Log.d(TAG, "onScroll:   getBottom" + getBottom());
                Log.d(TAG, "onScroll:   mLastDistanceY" + offsetY);
                // Bottom edge room is screen height minus status bar, bottom and keyboard.
                // Example: 2000 - 60 - 1500 - 0 = 440, so an offset of 500 is clamped to 440.
                offsetY = screenHeight - statusBarHeight - getBottom() - keyboardHeight;
            }


            // Translation moves only the drawing and touch position; getLeft and getTop keep their
            // laid-out values, which the clamps above rely on.
            setTranslationX(offsetX);

            Log.d(TAG, "onScroll:   mLastDistanceY" + offsetY);
            // The stored offset is applied directly as the translation.
            setTranslationY(offsetY);

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        // Compares the stored down point with the button's visible rectangle in screen
        // coordinates, the same space as getRawX and getRawY. The five tests below work the same
        // way.
        public final boolean isTouchingLaserButton() {
            Rect laserButtonRect = new Rect();
            laserButton.getGlobalVisibleRect(laserButtonRect);
            return laserButtonRect.contains(downX, downY);
        }


        public final boolean isTouchingSpotlightButton() {
            Rect rect = new Rect();
            spotlightButton.getGlobalVisibleRect(rect);
            return rect.contains(downX, downY);
        }

        /**
         * 放大按钮事件
         */
        public final boolean isTouchingZoomLargeButton() {
            Rect rect = new Rect();
            zoomLargeButton.getGlobalVisibleRect(rect);
            return rect.contains(downX, downY);
        }


        /**
         * 缩小按钮事件
         */
        public final boolean isTouchingZoomSmallButton() {
            Rect rect = new Rect();
            zoomSmallButton.getGlobalVisibleRect(rect);
            return rect.contains(downX, downY);
        }

        /**
         * 旋转按钮事件
         */
        public final boolean isTouchingRotateButton() {
            Rect rect = new Rect();
            rotateButton.getGlobalVisibleRect(rect);
            return rect.contains(downX, downY);
        }

        /**
         * 比较按钮事件
         */
        public final boolean isTouchingCompareButton() {
            Rect rect = new Rect();
            compareButton.getGlobalVisibleRect(rect);
            return rect.contains(downX, downY);
        }

        // Uses the same order as onDown, so the zone reported for a tap or long press is the
        // button that was highlighted; 0 when the down point hit no button.
        public final int getTouchedZone() {
            int action = 0;
            if (isTouchingLaserButton()) {
                action = 1;
            } else if (isTouchingSpotlightButton()) {
                action = 2;
            } else if (isTouchingZoomLargeButton()) {
                action = 3;
            } else if (isTouchingZoomSmallButton()) {
                action = 4;
            } else if (isTouchingRotateButton()) {
                action = 5;
            } else if (isTouchingCompareButton()) {
                action = 6;
            }
            return action;
        }
    };


    public ScreenCastImageDragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // 滑动
    public GestureDetector gestureDetector;

    public ScreenCastImageDragView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {

        // Screen size is captured once here and used by every later drag clamp.
        screenWidth = ScreenUtil.getScreenSize(ScreenUtil.getDisplay(getContext())).getWidth();
        screenHeight = ScreenUtil.getScreenSize(ScreenUtil.getDisplay(getContext())).getHeight();
        // Looks up the platform status bar dimension by name; an id of 0 means it was not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        // The detector is created before the buttons are inflated. This works because the gesture
        // callbacks read the button fields only when touches arrive.
        gestureDetector = new GestureDetector(getContext(), gestureListener);

        // 渲染按钮
        View view = LayoutInflater.from(getContext()).inflate(R.layout.study_screencast_screen_image_control_drag_view, this, true);
        laserButton = view.findViewById(R.id.iv_screen_laser_painter);
        spotlightButton = view.findViewById(R.id.iv_screen_spoltlight);
        zoomLargeButton = view.findViewById(R.id.iv_screen_zoom_large);
        zoomSmallButton = view.findViewById(R.id.iv_screen_zoom_small);
        rotateButton = view.findViewById(R.id.iv_screen_rotate);
        compareButton = view.findViewById(R.id.iv_screen_compare);

        // 开放点击事件
        setClickable(true);
    }

    /**
     * Leaves only laser and spotlight visible and gives spotlight its corner drawable, the same
     * look compare mode restores on lift.
     */
    public void resetButtons() {
        zoomSmallButton.setVisibility(View.GONE);
        zoomLargeButton.setVisibility(View.GONE);
        rotateButton.setVisibility(View.GONE);
        compareButton.setVisibility(View.GONE);
        spotlightButton.setBackgroundResource(R.drawable.study_screencast_spotlight_normal_corner);
    }

    /**
     * Only stores the flag; highlightButton and the lift handler apply it.
     */
    public void setCompare(boolean isCompare) {
        compareMode = isCompare;
    }

    public void setPreview(boolean isPreview) {
        previewMode = isPreview;
    }

    // 切换到预览模式的按钮布局
    public void showPreviewButtons() {
        // Matches the preview-mode visibility applied on lift, and sets spotlight to its square
        // drawable and rotate to its corner drawable.
        compareButton.setVisibility(View.GONE);
        zoomSmallButton.setVisibility(View.VISIBLE);
        zoomLargeButton.setVisibility(View.VISIBLE);
        rotateButton.setVisibility(View.VISIBLE);
        spotlightButton.setBackgroundResource(R.drawable.study_screencast_spotlight_normal);
        rotateButton.setBackgroundResource(R.drawable.study_screencast_controller_rotate_normal_corner);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 分发给 gestureDetector  触发手势事件
        gestureDetector.onTouchEvent(event);
        // Runs after the detector has handled this event, so on a lift onTap is already delivered
        // before onRelease below.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // 恢复激光笔按钮按压态
            laserButton.setBackgroundResource(R.drawable.study_screencast_laser_painter_normal);
            if (compareMode) {
                spotlightButton.setBackgroundResource(R.drawable.study_screencast_spotlight_normal_corner);

                // 比较模式
                zoomSmallButton.setVisibility(View.GONE);
                zoomLargeButton.setVisibility(View.GONE);
                rotateButton.setVisibility(View.GONE);
            } else if (previewMode) {
                rotateButton.setBackgroundResource(R.drawable.study_screencast_controller_rotate_normal_corner);
                // 预览模式
                zoomSmallButton.setVisibility(View.VISIBLE);
                zoomLargeButton.setVisibility(View.VISIBLE);
                rotateButton.setVisibility(View.VISIBLE);
                compareButton.setVisibility(View.GONE);
            } else {
                spotlightButton.setBackgroundResource(R.drawable.study_screencast_spotlight_normal);

                // 恢复按压态按钮
                zoomLargeButton.setBackgroundResource(R.drawable.study_screencast_controller_zoomlarge_normal);
                zoomSmallButton.setBackgroundResource(R.drawable.study_screencast_controller_zoomsmall_normal);
                rotateButton.setBackgroundResource(R.drawable.study_screencast_controller_rotate_normal);
                compareButton.setBackgroundResource(R.drawable.study_screencast_controller_compare_normal);
                // 再度显示
                zoomSmallButton.setVisibility(View.VISIBLE);
                zoomLargeButton.setVisibility(View.VISIBLE);
                rotateButton.setVisibility(View.VISIBLE);
            }
            // onRelease fires on every lift or cancel, whether the gesture was a tap, a drag or a
            // long press.
            if (touchListener != null) {
                touchListener.onRelease();
                Log.d(TAG, "onScroll  release");
            }
        }
        // Because the view is clickable, the superclass consumes the down event, so the rest of
        // the gesture keeps arriving here.
        return super.onTouchEvent(event);
    }


}
