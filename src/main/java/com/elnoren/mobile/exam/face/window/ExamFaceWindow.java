/*
 * Shows a small floating camera preview as its own window, added straight to the WindowManager,
 * that the user can drag across the screen and tap. show() must run first: it fetches the
 * WindowManager, sizes the camera view for the screen orientation and adds the window at the last
 * saved position, or near the top right on first use. Dragging writes each new position both to
 * the window's layout params and to FloatViewPosition, so a later show() reopens it at the same
 * place. hide() and restore() take the window off the screen and put it back with the params it
 * had, stopping and restarting the front camera.
 */
package com.elnoren.mobile.exam.face.window;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.facedetection.widget.AspectRatio;
import com.elnoren.facedetection.widget.Size;
import com.elnoren.mobile.R;
import com.elnoren.mobile.exam.view.ExamCameraView;
import com.elnoren.mobile.exam.view.FloatViewPosition;

public class ExamFaceWindow extends FrameLayout {
    private WindowManager windowManager;
    private View floatView;
    private ExamCameraView cameraView;
    private ClickListener clickListener;
    private GestureDetector gestureDetector;
    /**
     * Captured by hide() and reused by restore() to re-add the window where it was last dragged;
     * it stays null until the first hide(), so restore() before that does not add the window.
     */
    private WindowManager.LayoutParams savedLayoutParams;

    public ExamFaceWindow(@NonNull Context context) {
        super(context);
        initView();
    }

    public ExamFaceWindow(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ExamFaceWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every touch goes to the gesture detector; because onDown returns true, the detector claims
     * the whole gesture and later scroll and tap callbacks arrive.
     */
    private View.OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return gestureDetector.onTouchEvent(motionEvent);
        }
    };

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        // On-screen top-left corner of the window when the finger went down; drag offsets are
        // added to it.
        private int startX, startY;

        @Override
        public boolean onDown(MotionEvent e) {
            int[] xy = new int[2];
            floatView.getLocationOnScreen(xy);
            startX = xy[0];
            startY = xy[1];

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Offsets are taken from the first down event rather than summing distanceX/distanceY,
            // so rounding cannot build up drift; e.g. start (500,200), finger moved 40 right and
            // 10 up gives x=540, y=190.
            float offsetX = e2.getRawX() - e1.getRawX();
            float offsetY = e2.getRawY() - e1.getRawY();

            // The cast holds because floatView is this window itself and was added with
            // WindowManager.LayoutParams in show().
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) floatView.getLayoutParams();

            int x = (int) (startX + offsetX);
            int y = (int) (startY + offsetY);

            // Stored so the next show() places the window here instead of the default corner.
            FloatViewPosition.setX(x);
            FloatViewPosition.setY(y);

            lp.x = x;
            lp.y = y;

            windowManager.updateViewLayout(floatView, lp);

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (clickListener != null)
                clickListener.onClick();
            return true;
        }
    };

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot true, inflate returns the root, so floatView is this ExamFaceWindow
        // and the layout's views become its children.
        floatView = inflater.inflate(R.layout.face_collection_float_view, this, true);
        cameraView = floatView.findViewById(R.id.vCamera);
        // 1 = front camera
        cameraView.setFacing(1);
        cameraView.setPictureAutoRotate(false);
        cameraView.setEnablePreviewFrame(true);

        floatView.setOnTouchListener(touchListener);
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    public boolean isFrontCamera() {
        // A missing camera view counts as front-facing.
        return cameraView == null || cameraView.getFacing() == 1;
    }

    public ExamCameraView getCameraView() {
        return cameraView;
    }

    public boolean isShowing() {
        return floatView.getVisibility() == View.VISIBLE;
    }

    /**
     * Needs show() to have set windowManager; any failure, including removing a window that is not
     * attached, is caught and printed.
     */
    public void dismiss() {
        try {
            cameraView.stop();
            windowManager.removeView(ExamFaceWindow.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hide() {
        try {
            // Taken before removal so the last dragged x/y survive until restore().
            savedLayoutParams = (WindowManager.LayoutParams) floatView.getLayoutParams();
            cameraView.hideSnapshot();
            cameraView.stop();
            floatView.setVisibility(View.GONE);
            // The window may already be detached, for example after dismiss() or a second hide(),
            // so it is removed only while attached.
            if (isAttachedToWindow()) {
                windowManager.removeView(ExamFaceWindow.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void restore() {
        cameraView.hideSnapshot();
        // Re-adds only a window that hide() took down; a window that is still attached just
        // becomes visible again.
        if (savedLayoutParams != null && !isAttachedToWindow()) {
            windowManager.addView(ExamFaceWindow.this, savedLayoutParams);
        }
        // Visibility must be set before restartCamera, which does nothing while the view is not
        // VISIBLE.
        floatView.setVisibility(View.VISIBLE);
        if (!cameraView.isPreviewing()) {
            restartCamera(1);
        }
    }

    public ClickListener getOnClickListener() {
        return clickListener;
    }

    public void setOnClickListener(ClickListener mOnClickListener) {
        this.clickListener = mOnClickListener;
    }

    public void setCameraRunning(boolean isRunning) {
        if (isRunning) {
            cameraView.takeSnapshot();
        } else {
            cameraView.hideSnapshot();
        }
    }

    /**
     * forceShow false still adds the window but leaves it GONE, so restore() can later show it
     * without adding it again.
     */
    public void show(boolean forceShow, int screenOrientation) {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        cameraView.setScreenOrientation(screenOrientation);

        cameraView.setAspectRatio(AspectRatio.of(16, 9));
        cameraView.setPreviewSize(new Size(1280, 720));

        ViewGroup.LayoutParams lp = cameraView.getLayoutParams();
        if (null != lp) {
            // Portrait gets a 25x30 dp preview; every other orientation gets 100x120 dp.
            if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                lp.width = (int) DimensionUtils.dpToPx(getContext(), 25);
                lp.height = (int) DimensionUtils.dpToPx(getContext(), 30);
            } else {
                lp.width = (int) DimensionUtils.dpToPx(getContext(), 100);
                lp.height = (int) DimensionUtils.dpToPx(getContext(), 120);
            }

            cameraView.setLayoutParams(lp);
        }

        // Not focusable and not touch-modal, so key input stays with the app and touches outside
        // the panel go to the window beneath.
        WindowManager.LayoutParams param = new WindowManager.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888
        );
        // TOP|LEFT gravity makes x/y offsets from the top-left corner, the same frame
        // getLocationOnScreen reports while dragging.
        param.gravity = Gravity.TOP | Gravity.LEFT;

        Point point = new Point();
        Display display = windowManager.getDefaultDisplay();
        display.getSize(point);
        int screenWidth = point.x; // 屏幕宽度

        // Measured with UNSPECIFIED specs because the view is not attached yet, so its natural
        // width can place it against the right edge.
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        floatView.measure(widthSpec, heightSpec);
        int floatWidth = floatView.getMeasuredWidth();
        int floatHeight = floatView.getMeasuredHeight();

        int locationX, locationY;
        if (FloatViewPosition.isValid()) {
            locationX = FloatViewPosition.getX();
            locationY = FloatViewPosition.getY();
        } else {
            //首次显示在屏幕右侧
            int margin = dpToPx(getContext(), 10);
            locationX = screenWidth - floatWidth - margin;
            locationY = dpToPx(getContext(), 85);

            FloatViewPosition.setX(locationX);
            FloatViewPosition.setY(locationY);
        }

        param.x = locationX;
        param.y = locationY;

        windowManager.addView(this, param);

        if (!forceShow) {
            floatView.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only while the window is visible; switching to facing 0 takes a snapshot before the
     * camera stops.
     */
    public void restartCamera(int toFacing) {
        if (floatView.getVisibility() == View.VISIBLE) {
            // 0 = back camera
            if (toFacing == 0) {
                cameraView.takeSnapshot();
            }
            cameraView.stop();
            cameraView.setFacing(toFacing);
            cameraView.start();
        }
    }

    public interface ClickListener {
        void onClick();
    }

    /**
     * Truncates toward zero, so 10 dp at density 2.75 gives 27, not 27.5.
     */
    private static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
