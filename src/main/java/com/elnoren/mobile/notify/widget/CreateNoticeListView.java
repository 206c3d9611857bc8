/*
 * ListView that can float a dragged bitmap over its rows and guards scroll-to-position calls
 * against keyboard-driven resizes. startDrag begins a drag and touch moves reposition the bitmap.
 * Lifting the finger ends the drag and reports raw screen coordinates to DropListener, while
 * cancel ends it without a report. Size changes stamp KeyboardUtils times, which
 * setSelectionFromTop reads to drop a call made within 300 ms of one.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.elnoren.library.helper.KeyboardUtils;

public class CreateNoticeListView extends ListView {

    public DropListener dropListener;
    //是否正在拖拽
    public boolean dragging;
    //拖拽的位置
    public Point dragLocation = new Point();
    public Bitmap dragBitmap;

    public CreateNoticeListView(Context context) {
        super(context);
    }

    public CreateNoticeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 放开处理
     */
    public final void handleDrop(MotionEvent event) {
        dragging = false;
        postInvalidate();

        if (dropListener != null) {
            // Raw screen coordinates are reported here, unlike dragLocation, which is relative to
            // this view.
            dropListener.onDrop((int) event.getRawX(), (int) event.getRawY());
        }
    }

    /**
     * 更新位置
     */
    public final void updateDragLocation(MotionEvent event) {
        // 在按下点为中心绘制图片
        dragLocation.x = (int) event.getX();
        dragLocation.y = (int) event.getY();
        postInvalidate();
    }

    /**
     * Bypasses the keyboard-timing check in the override below.
     */
    public void selectFromTopDirect(int position, int y) {
        super.setSelectionFromTop(position, y);
    }

    /**
     * 开始拖拽
     */
    public void startDrag(Bitmap dragBitmap, Point location) {
        this.dragBitmap = dragBitmap;
        dragging = true;
        // The caller's Point is kept, not copied, so later move events overwrite that same object.
        dragLocation = location;
        postInvalidate();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the bitmap lies on top. For a 100x40 bitmap at
        // (200,300), the top-left corner lands at (150,280).
        super.dispatchDraw(canvas);
        if (!dragging) {
            return;
        }
        if (null != dragBitmap) {
            int width = dragBitmap.getWidth();
            int height = dragBitmap.getHeight();
            float centerX = dragLocation.x - width / 2.0F;
            float centerY = dragLocation.y - height / 2.0F;
            canvas.drawBitmap(dragBitmap, centerX, centerY, null);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                handleDrop(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                postInvalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                updateDragLocation(ev);
                break;
        }
        // While dragging, every event is consumed here and never reaches the rows or the list's
        // scrolling.
        return true;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h > oldh) { //输入法隐藏
            KeyboardUtils.lastGrowTime = System.currentTimeMillis();
        } else {
            KeyboardUtils.lastShrinkTime = System.currentTimeMillis();
        }
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    @Override
    public void setSelectionFromTop(int position, int y) {
        // Both stamps must be more than 300 ms old; if the keyboard hid 120 ms ago, the call is
        // dropped.
        if (System.currentTimeMillis() - KeyboardUtils.lastGrowTime > 300L
                && System.currentTimeMillis() - KeyboardUtils.lastShrinkTime > 300L) {
            super.setSelectionFromTop(position, y);
        }
        // Resetting both to 0 after every call means only the first call after a resize can be
        // dropped.
        KeyboardUtils.lastGrowTime = 0;
        KeyboardUtils.lastShrinkTime = 0;
    }

    public interface DropListener {
        void onDrop(int x, int y);
    }

}
