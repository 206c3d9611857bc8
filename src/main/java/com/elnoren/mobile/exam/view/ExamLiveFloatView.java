/*
 * Floating panel window that shows a TextureView preview inflated from a layout and can be dragged
 * with touch. show and hide add it to and remove it from the WindowManager. Each time it is
 * attached, a posted step sizes the window to the laid-out texture and computes drag bounds from
 * the real screen size. It then restores the position saved in FloatViewPosition, or places it at
 * a default spot. Dragging clamps the window inside those bounds and writes each new position back
 * to FloatViewPosition, so a later show reopens where it was left.
 */
package com.elnoren.mobile.exam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;

public class ExamLiveFloatView extends FrameLayout {

    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public TextureView previewTexture;
    public View rootView;
    /**
     * Raw screen coordinates of the previous touch event, used to turn each MOVE into a delta.
     */
    public float lastRawX = 0;
    public float lastRawY = 0;
    /**
     * Largest allowed window origin: screen size minus window size. They are set in
     * updateWindowPosition and stay 0 until then.
     */
    public int maxX;
    public int maxY;

    public ExamLiveFloatView(@NonNull Context context) {
        super(context);
        initView();
    }

    public ExamLiveFloatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ExamLiveFloatView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * This must run after layout so the texture reports a real size. For a 1080px-wide screen and
     * a 300px texture, maxX is 780. With no saved position and a density of 3, the default x is
     * 780 minus 30, which is 750.
     */
    private void updateWindowPosition() {
        int width = previewTexture.getWidth();
        int height = previewTexture.getHeight();
        layoutParams.width = width;
        layoutParams.height = height;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        maxX = screenWidth - width;
        maxY = screenHeight - height;
        if (FloatViewPosition.isValid()) {
            layoutParams.x = FloatViewPosition.getX();
            layoutParams.y = FloatViewPosition.getY();
        } else {
            int startX = (int) (maxX - DimensionUtils.dpToPx(getContext(), 10f));
            int startY = (int) DimensionUtils.dpToPx(getContext(), 85f);
            layoutParams.x = startX;
            layoutParams.y = startY;
            FloatViewPosition.setX(startX);
            FloatViewPosition.setY(startY);
        }
        windowManager.updateViewLayout(this, layoutParams);
    }

    public void hide() {
        try {
            // With a root given, View.inflate returns that root, so rootView is this view. Its
            // current window params are kept for the next show. Errors are printed and swallowed.
            layoutParams = (WindowManager.LayoutParams) rootView.getLayoutParams();
            rootView.setVisibility(View.GONE);
            // Removal happens only while attached, so repeated hide calls do not ask the
            // WindowManager to remove a view it no longer holds.
            if (isAttachedToWindow()) {
                windowManager.removeView(this);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public final void initView() {
        initWindowParams();
        rootView = View.inflate(getContext(), R.layout.view_streamer_exam, this);
        previewTexture = findViewById(R.id.sv_previewer);
        previewTexture.setOpaque(true);
    }

    public final void initWindowParams() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // This view is never added to a window in this step. show adds it with these params.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;

        // Touches outside the panel go to the windows behind it, and the panel never takes input
        // focus.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // A top-start origin makes x and y offsets from the top-left corner, which the 0..maxX and
        // 0..maxY clamping assumes.
        layoutParams.gravity = Gravity.TOP | Gravity.START;
    }

    public void show() {
        try {
            // The attached check prevents adding the same view twice.
            if (!isAttachedToWindow()) {
                windowManager.addView(this, layoutParams);
            }
            rootView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TextureView getPreviewTexture() {
        return previewTexture;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posting defers sizing until after the first layout pass, when the texture has its
        // measured width and height.
        post(() -> updateWindowPosition());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getRawX() - lastRawX;
                float deltaY = event.getRawY() - lastRawY;
                // Example: x is 750 and the finger moves 50px right, so newX is 800, which is
                // clamped to maxX 780.
                int newX = layoutParams.x + (int) deltaX;
                int newY = layoutParams.y + (int) deltaY;
                if (newX < 0) {
                    newX = 0;
                }
                if (newY < 0) {
                    newY = 0;
                }
                if (newX > maxX) {
                    newX = maxX;
                }
                if (newY > maxY) {
                    newY = maxY;
                }
                FloatViewPosition.setX(newX);
                FloatViewPosition.setY(newY);
                layoutParams.x = newX;
                layoutParams.y = newY;
                windowManager.updateViewLayout(this, layoutParams);
                // The reference point moves on every event, so each MOVE adds only the distance
                // since the last one.
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                performClick();
                break;
        }
        // Returning true consumes DOWN, so the later MOVE and UP events of the gesture reach this
        // view.
        return true;

    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }


}
