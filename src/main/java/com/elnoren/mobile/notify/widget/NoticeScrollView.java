package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The scroll view of the notice editor that a receiver can be dragged across: while a drag runs
 * it draws the dragged receiver's picture under the finger, takes every touch, and on release
 * tells the drop listener the screen point (as CreateNoticeListView does for the list editor).
 */
public class NoticeScrollView extends ScrollView {

    public DropListener dropListener;
    public boolean dragging;
    public Point dragLocation = new Point();
    public Bitmap dragBitmap;

    public NoticeScrollView(Context context) {
        super(context);
    }

    public NoticeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void startDrag(Bitmap dragBitmap, Point location) {
        this.dragBitmap = dragBitmap;
        dragging = true;
        dragLocation = location;
        postInvalidate();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragging && dragBitmap != null) {
            // The canvas is scrolled with the content, so the picture is placed by the scroll
            // offset to stay under the finger.
            canvas.drawBitmap(dragBitmap, dragLocation.x - dragBitmap.getWidth() / 2.0F + getScrollX(),
                    dragLocation.y - dragBitmap.getHeight() / 2.0F + getScrollY(), null);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                dragging = false;
                postInvalidate();
                if (dropListener != null) {
                    dropListener.onDrop((int) ev.getRawX(), (int) ev.getRawY());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                postInvalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                dragLocation.x = (int) ev.getX();
                dragLocation.y = (int) ev.getY();
                postInvalidate();
                break;
            default:
                break;
        }
        return true;
    }

    public interface DropListener {
        void onDrop(int x, int y);
    }
}
