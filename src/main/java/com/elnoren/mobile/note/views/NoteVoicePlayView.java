/*
 * A floating ball shown while note audio plays. It inflates an icon and a text label into itself
 * and is meant to live in its own window added through the WindowManager. Touches go through a
 * GestureDetector: a press records the view's screen position, scrolling moves the window by the
 * finger's raw offset from that point, and a tap forwards to the listener given to
 * setOnClickListener. Any running animation is stopped when the view leaves its window.
 */
package com.elnoren.mobile.note.views;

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
import com.elnoren.mobile.R;

/****
 * 讨论帖，协同笔记音频悬浮球 播放时弹出 结束播放消失
 ****/

public class NoteVoicePlayView extends LinearLayout {

    public WindowManager windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    public WindowManager.LayoutParams windowManagerParams = null;
    public View playingView;
    public ImageView icon;
    public boolean dragging = false;
    public OnClickListener clickListener;
    /**
     * Drags are computed from the fixed position recorded at the press plus the total finger
     * offset, not by adding up per-event distances, so rounding does not build up over many move
     * events.
     */
    public GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        public int startX;
        public int startY;

        @Override
        public boolean onDown(MotionEvent e) {
            int[] location = new int[2];
            // getLocationOnScreen gives absolute screen coordinates, so the start point includes
            // the status bar area.
            playingView.getLocationOnScreen(location);
            startX = location[0];
            startY = location[1];

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Example: the press finds the view at screen (100, 300), the finger has moved 20
            // right and 50 down, and the status bar is 60 tall; x becomes 120 and y becomes 300 +
            // 50 - 60 = 290.
            float changeX = e2.getRawX() - e1.getRawX();
            float changeY = e2.getRawY() - e1.getRawY() - statusBarHeight;
            // Inflating with attachToRoot true returns the root, so playingView is this view
            // itself; the cast needs it to have been added through WindowManager.addView with
            // WindowManager.LayoutParams.
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) playingView.getLayoutParams();
            layoutParams.x = (int) (startX + changeX);
            layoutParams.y = (int) (startY + changeY);
            windowManager.updateViewLayout(playingView, layoutParams);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Taps only reach the listener stored here, because setOnClickListener is overridden
            // and never passes it to the base View.
            if (clickListener != null) {
                clickListener.onClick(NoteVoicePlayView.this);
            }
            return true;
        }
    };
    public GestureDetector gestureDetector = new GestureDetector(getContext(), gestureListener);
    public TextView readTextView;
    public AnimationDrawable animation;
    /**
     * Read once at construction and subtracted from every dragged y position.
     */
    public int statusBarHeight = ScreenUtil.getStatusBarHeight(getContext());

    public NoteVoicePlayView(Context context) {
        super(context);
        initView(context);
    }

    public final void initView(Context context) {
        playingView = LayoutInflater.from(context).inflate(R.layout.note_voice_playing_ball,
                this, true);
        icon = playingView.findViewById(R.id.iv);
        readTextView = playingView.findViewById(R.id.tvRead);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        if (animation != null) {
            animation.stop();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect frame = new Rect();
        getWindowVisibleDisplayFrame(frame);
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    public void setWindowManagerParams(WindowManager.LayoutParams windowManagerParams) {
        this.windowManagerParams = windowManagerParams;
    }


}
