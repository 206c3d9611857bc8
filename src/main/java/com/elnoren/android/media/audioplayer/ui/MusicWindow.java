/*
 * Small draggable floating icon that spins while music plays and reports taps. It inflates one
 * image, builds an endless rotation animator on it, and sends every touch to a GestureDetector
 * whose listener moves the overlay window and calls MusicWindowClickListener on a single tap.
 * addToWindow measures the view first so it can place it at the screen's right edge, 80dp above
 * the bottom. Its top-left gravity makes x and y absolute positions that the drag can change.
 * pauseAnimation and resumeAnimation keep the spin in step with playback.
 */
package com.elnoren.android.media.audioplayer.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Size;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MusicWindow extends FloatWindow {
    public ImageView iconView;
    public ObjectAnimator rotateAnimator;
    public MusicWindowClickListener clickListener;
    public GestureDetector gestureDetector;
    // Drags the floating window with the finger and reports single taps
    public final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Window position at finger-down; each scroll adds the finger's total travel since then to
        // it.
        public int startX;
        public int startY;
        // Resolved in a field initializer during construction, using the view's context.
        public final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        @Override
        public boolean onDown(@NonNull MotionEvent e) {
            // The cast holds only once addToWindow has attached the view with
            // WindowManager.LayoutParams.
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) MusicWindow.this.getLayoutParams();
            this.startX = params.x;
            this.startY = params.y;
            return true;
        }


        @Override
        public boolean onScroll(@NonNull MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
            // Uses the total raw-screen travel since the down event rather than the per-step
            // distances, so rounding doesn't build up. For example, a start x of 900 and a 120px
            // drag to the left give x 780.
            float deltaX = e2.getRawX() - e1.getRawX();
            float deltaY = e2.getRawY() - e1.getRawY();

            WindowManager.LayoutParams params = (WindowManager.LayoutParams) MusicWindow.this.getLayoutParams();
            params.x = (int) (this.startX + deltaX);
            params.y = (int) (this.startY + deltaY);
            windowManager.updateViewLayout(MusicWindow.this, params);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(@NonNull MotionEvent e) {
            // Consumes the tap only when a listener is set.
            if (clickListener != null) {
                clickListener.onClick();
                return true;
            }
            return false;
        }
    };

    public MusicWindow(@NonNull Context context) {
        this(context, null);
    }

    public MusicWindow(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MusicWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
        initAnimation();
    }

    @Override
    public void addToWindow() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        final int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.type = type;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.START | Gravity.TOP;

        final Size screenResolution = getScreenSize(windowManager);

        // Measured with no size limits so the wrap-content size is known before the window is
        // added and positioned.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        final int windowWidth = getMeasuredWidth();
        final int windowHeight = getMeasuredHeight();

        // Place the window at the right edge, 80dp above the bottom of the screen
        params.x = screenResolution.getWidth() - windowWidth;
        // Example: a 1080x2200 screen, a 150x150 view and 80dp at density 2.75 (220px) give x 930
        // and y 1830.
        params.y = screenResolution.getHeight() - windowHeight - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());

        windowManager.addView(MusicWindow.this, params);
    }

    /**
     * Spins one full turn every 5 seconds at constant speed and repeats forever, but it does not
     * start until resumeAnimation. The gesture detector is also created here, so onTouchEvent
     * depends on this method having run.
     */
    public void initAnimation() {
        this.rotateAnimator = ObjectAnimator.ofFloat(iconView, "rotation", -360F, 0F);

        this.rotateAnimator.setInterpolator(new LinearInterpolator());
        this.rotateAnimator.setDuration(5000);
        this.rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        this.rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);

        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.cx_audio_player_window_music, this);
        iconView = findViewById(R.id.ivMusic);
    }

    /**
     * Pausing keeps the current angle, so resumeAnimation continues from there instead of
     * restarting.
     */
    public void pauseAnimation() {
        this.rotateAnimator.pause();
    }


    /**
     * Resumes a paused spin where it stopped, starts it the first time, and does nothing while it
     * is already running.
     */
    public void resumeAnimation() {
        if (this.rotateAnimator.isPaused()) {
            this.rotateAnimator.resume();
        } else if (!this.rotateAnimator.isRunning()) {
            this.rotateAnimator.start();
        }

    }

    /**
     * Every touch goes to the gesture detector, which claims it only when onDown returns true, so
     * onDown always returns true to keep the drag and tap working.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void setWindowClickListener(@NonNull MusicWindowClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface MusicWindowClickListener {
        void onClick();
    }
}
