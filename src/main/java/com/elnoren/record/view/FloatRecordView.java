/*
 * A floating recording indicator for a window overlay. It shows a looping animated icon while
 * recording, a static pause icon with a continue label while paused, and elapsed-time text.
 * Touches go through a GestureDetector that always drags the window, with no movement gate, and
 * reports single taps to the stored listener. The paused flag from setPause is read on each attach
 * to choose between starting the animation and showing the pause state; detaching stops the
 * animation.
 */
package com.elnoren.record.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.util.ScreenUtil;
import com.elnoren.libhtmleditor.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * 录音悬浮窗
 */
public class FloatRecordView extends LinearLayout {

    public WindowManager windowManager;  // 窗口管理器。

    public WindowManager.LayoutParams layoutParams = null; // 窗口管理器的参数。

    public View contentView;         // 内容View。

    public OnClickListener clickListener; // 点击监听器。

    public int statusBarHeight;        // 状态栏的高度。

    public GestureDetector gestureDetector; // 手势识别器。

    /**
     * Read only in onAttachedToWindow, so changing it while attached alters nothing on screen
     * until showPauseState or startAnimation is called or the view is attached again.
     */
    public boolean paused = false;

    public ImageView icon;

    /**
     * Null until the animated background is first applied, hence the null checks before stopping
     * it.
     */
    public AnimationDrawable animationDrawable;

    public TextView timeText;

    public FloatRecordView(Context context) {
        super(context);

        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        statusBarHeight = ScreenUtil.getStatusBarHeight(getContext());
        // gestureListener is a field initializer and is already non-null here.
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        initView(context);
    }

    public final void initView(Context context) {
        // With attachToRoot true the inflater returns this view, so the drag code moves this
        // view's own window.
        contentView = LayoutInflater.from(context).inflate(R.layout.voice_recording_ball, this, true);
        icon = (ImageView) findViewById(R.id.iv);
        timeText = (TextView) findViewById(R.id.tvTime);
    }

    public void setWindowManagerParams(WindowManager.LayoutParams lp) {
        this.layoutParams = lp;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    /** 设置文本 */
    public void setText(String text) {
        timeText.setText(text);
    }

    public void setPause(boolean isPause) {
        this.paused = isPause;
    }

    public void showPauseState() {
        if (animationDrawable != null) {
            animationDrawable.stop();
        }

        // The static pause drawable replaces the animated background; the stopped animation
        // reference stays until startAnimation or an attach replaces it.
        timeText.setText(R.string.record_continue_record);
        icon.setBackgroundResource(R.drawable.view_record_pause);
    }

    /**
     * 开始动画。
     *
     */
    public void startAnimation() {
        // The background resource must be set before getBackground is read, so that the cast
        // receives the AnimationDrawable built from that resource; setOneShot(false) makes the
        // frames loop.
        icon.setBackgroundResource(R.drawable.voice_record_ball_anim);
        animationDrawable = (AnimationDrawable) icon.getBackground();
        animationDrawable.setOneShot(false);
        animationDrawable.start();
    }

    /**
     * 更新时间。
     */
    public void updateTime(long time) {
        SimpleDateFormat sdf;
        // Switches format at one hour: 125,000 ms prints "02:05", while 3,725,000 ms prints
        // "1:02:05".
        if (time >= 60 * 60 * 1000) {
            sdf = new SimpleDateFormat("H:mm:ss");
        } else {
            sdf = new SimpleDateFormat("mm:ss");
        }
        // Formatting in GMT makes the millisecond count read as a duration instead of being
        // shifted by the local time zone offset.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        String dateStr = sdf.format(time);
        timeText.setText(dateStr);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Repeats the startAnimation steps when recording is running; otherwise shows the pause
        // icon and label.
        if (!paused) {
            icon.setBackgroundResource(R.drawable.voice_record_ball_anim);
            animationDrawable = (AnimationDrawable) icon.getBackground();
            animationDrawable.setOneShot(false);
            animationDrawable.start();
        } else {
            showPauseState();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops the looping frames once the view leaves its window; the next attach restarts them
        // or shows the pause state.
        if (animationDrawable != null) {
            animationDrawable.stop();
        }

        super.onDetachedFromWindow();
    }

    public GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        public int startX;
        public int startY;

        @Override
        public boolean onDown(MotionEvent e) {
                // Unlike CreateNewNoteFloatView there is no movement flag, so the start position
                // is recorded on every down.
                int[] location = new int[2];
                contentView.getLocationOnScreen(location);

                startX = location[0];
                startY = location[1];
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Total displacement from the down event. Example: start (20,300), finger moved
            // (+30,+50), status bar 24 places the window at (50,326).
            float currX = e2.getRawX() - e1.getRawX();
            float currY = e2.getRawY() - e1.getRawY() - statusBarHeight;

            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) contentView.getLayoutParams();
            lp.x = (int) (startX + currX);
            lp.y = (int) (startY + currY);
            windowManager.updateViewLayout(contentView, lp);

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Returns true so the tap counts as handled even without a listener.
            if (clickListener != null) {
                clickListener.onClick(FloatRecordView.this);
            }
            return true;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect outRect = new Rect();
        getWindowVisibleDisplayFrame(outRect);

        // Every event goes to the gesture detector, and its result decides whether the event is
        // consumed.
        return gestureDetector.onTouchEvent(event);
    }

}
