/*
 * A draggable floating button for a window overlay. Every touch goes to a GestureDetector whose
 * listener does three things: on down it records the view's screen position, on scroll it moves
 * the window by the finger's total displacement, and on a single tap it calls the stored click
 * listener. Dragging happens only while canMove is true, but taps are reported either way. The
 * view must be added through the WindowManager with WindowManager.LayoutParams, because onScroll
 * casts the content view's layout params to that type.
 */
package com.elnoren.record.view;

import android.content.Context;
import android.graphics.Rect;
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

public class CreateNewNoteFloatView extends LinearLayout {
    public WindowManager windowManager;

    public View contentView;

    public OnClickListener clickListener;

    /**
     * When false, onDown skips recording the start position and onScroll skips moving the window,
     * but onSingleTapUp still reports taps.
     */
    public boolean canMove = true;

    /**
     * Subtracted from the vertical drag distance in onScroll.
     */
    public int statusBarHeight;

    public GestureDetector gestureDetector;

    public ImageView icon;

    public TextView timeText;

    public CreateNewNoteFloatView(Context context) {
        super(context);

        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        statusBarHeight = ScreenUtil.getStatusBarHeight(getContext());
        // gestureListener is a field initializer, so it has already been assigned before this
        // constructor body runs, even though it is declared further down.
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        initView(context);
    }

    public final void initView(Context context) {
        // Inflating with attachToRoot true returns the root, so contentView is this view itself,
        // and its layout params are the ones given when it was added to the WindowManager.
        contentView = LayoutInflater.from(context).inflate(R.layout.create_new_note_ball, this, true);
        icon = (ImageView) findViewById(R.id.iv);
        timeText = (TextView) findViewById(R.id.tvTime);
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Only stores the listener; it is called from onSingleTapUp rather than through the
        // framework's own click handling.
        this.clickListener = listener;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect outRect = new Rect();
        getWindowVisibleDisplayFrame(outRect);

        // The detector's return value tells the framework whether this event was consumed.
        return gestureDetector.onTouchEvent(event);
    }

    public GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        public int startX;
        public int startY;

        @Override
        public boolean onDown(MotionEvent e) {
            if (canMove) {
                int[] location = new int[2];
                contentView.getLocationOnScreen(location);

                // Window position at touch start; onScroll adds the finger displacement measured
                // from the down event to this.
                startX = location[0];
                startY = location[1];
            }
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (canMove) {
                // Example: down at raw (100,400), now at (130,450), start (20,300), status bar 24
                // gives lp.x = 50 and lp.y = 300 + 50 - 24 = 326.
                float currX = e2.getRawX() - e1.getRawX();
                float currY = e2.getRawY() - e1.getRawY() - statusBarHeight;

                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) contentView.getLayoutParams();
                lp.x = (int) (startX + currX);
                lp.y = (int) (startY + currY);
                windowManager.updateViewLayout(contentView, lp);
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Returning true marks the tap as handled whether or not a listener is set.
            if (clickListener != null) {
                clickListener.onClick(CreateNewNoteFloatView.this);
            }
            return true;
        }
    };
}
