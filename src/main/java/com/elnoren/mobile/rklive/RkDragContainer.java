/*
 * A FrameLayout that claims every touch inside it and moves itself with setX and setY after the
 * finger, held within bounds set by setDragMargins. A press released before the finger passes the
 * touch slop is reported as a click instead of moving the view. It builds its own two children: a
 * background container for the caller to fill and a translucent shade drawn above it.
 */
package com.elnoren.mobile.rklive;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The small window of an RK live page that holds the video or the document (in its background
 * container) and can be dragged around inside a range; a tap without a drag swaps it with the big
 * area. A shade can cover it, for instance when the live has stopped.
 */
public class RkDragContainer extends FrameLayout {

    public interface OnDragClickListener {
        void onDragClick();
    }

    public FrameLayout bgContainer;
    public View shadeView;
    public OnDragClickListener dragClickListener;
    public int maxX;
    public int minY;
    public int minX;
    public int rangeY;
    public float downRawX;
    public float downRawY;
    public float downX;
    public float downY;
    public boolean dragging;
    public final int touchSlop;

    public RkDragContainer(Context context) {
        this(context, null);
    }

    public RkDragContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RkDragContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Movement below this distance on both axes still counts as a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        bgContainer = new FrameLayout(context);
        addView(bgContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        shadeView = new View(context);
        // Added after bgContainer so it is drawn on top; it is semi-transparent black and starts
        // hidden.
        shadeView.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        shadeView.setVisibility(GONE);
        addView(shadeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public FrameLayout getBgContainer() {
        return bgContainer;
    }

    public void setShadeVisible(boolean visible) {
        shadeView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Where the window may be dragged: x from minX to maxX, y from minY down by rangeY, in pixels
     * of its parent.
     */
    public void setDragMargins(int maxX, int minY, int minX, int rangeY) {
        this.maxX = maxX;
        this.minY = minY;
        this.minX = minX;
        this.rangeY = rangeY;
        // The current position is clamped at once, so a window outside the new range jumps inside;
        // for example, with minX 0, maxX 300 and x 350, x becomes 300.
        setX(clamp(getX(), minX, maxX));
        setY(clamp(getY(), minY, minY + rangeY));
    }

    public void setOnDragClickListener(OnDragClickListener listener) {
        this.dragClickListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children never receive touches, so the whole window acts as one drag handle.
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view itself moves; view-local
                // coordinates would shift with each setX.
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = getX();
                downY = getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Until either axis passes the slop nothing moves; for example, with slop 8, dx 5
                // and dy 3 stay put, while dx 12 starts the drag and sets x to downX + 12,
                // clamped.
                if (!dragging && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                    return true;
                }
                dragging = true;
                // When maxX is below minX or rangeY is negative, the window stays at minX or minY.
                setX(clamp(downX + dx, minX, Math.max(minX, maxX)));
                setY(clamp(downY + dy, minY, minY + Math.max(0, rangeY)));
                return true;
            case MotionEvent.ACTION_UP:
                // Only a release with no drag counts as the tap; the listener is optional.
                if (!dragging && dragClickListener != null) {
                    dragClickListener.onDragClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture clears the drag state without firing a click.
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
