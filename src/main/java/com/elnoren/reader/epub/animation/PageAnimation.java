package com.elnoren.reader.epub.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

/**
 * A page turn drawn on a reader view: where the turn started (the start point), where the page
 * edge is now (the touch point), which way it goes, and whether it is running. The view feeds it
 * touches and draws it each frame; scrollAnim moves a released turn on to its end.
 */
public abstract class PageAnimation {

    public enum Direction {
        NONE, NEXT, PRE
    }

    /** What the animation asks the view: move to the previous or next page (false when there is none); undo a turn. */
    public interface PageCallback {
        boolean hasPrevious();

        boolean hasNext();

        void pageCancel();
    }

    public final View view;
    public final PageCallback callback;
    public final Scroller scroller;
    public final int viewWidth;
    public final int viewHeight;
    public Direction direction = Direction.NONE;
    public boolean running;
    public float startX, startY;
    public float touchX, touchY;

    public PageAnimation(int width, int height, View view, PageCallback callback) {
        this.viewWidth = width;
        this.viewHeight = height;
        this.view = view;
        this.callback = callback;
        this.scroller = new Scroller(view.getContext(), new LinearInterpolator());
    }

    public void setStartPoint(float x, float y) {
        startX = x;
        startY = y;
    }

    public void setTouchPoint(float x, float y) {
        touchX = x;
        touchY = y;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public Direction getDirection() {
        return direction;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /** Moves a released turn one frame on; at its end the turn is finished. */
    public void scrollAnim() {
        if (scroller.computeScrollOffset()) {
            setTouchPoint(scroller.getCurrX(), scroller.getCurrY());
            if (scroller.isFinished()) {
                finishAnim();
            }
            view.postInvalidate();
        }
    }

    /** Ends a running turn at once, where it would have ended. */
    public void abortAnim() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            setTouchPoint(scroller.getFinalX(), scroller.getFinalY());
            finishAnim();
            view.postInvalidate();
        }
    }

    /** Called when a turn has reached its end. */
    public void finishAnim() {
        running = false;
    }

    public abstract boolean onTouchEvent(MotionEvent event);

    public abstract void draw(Canvas canvas);

    /** Lets a turn that was set up (start point, touch point, direction) run to its end. */
    public abstract void startAnim();

    /** The bitmap the page to show is drawn into. */
    public abstract Bitmap getNextBitmap();
}
