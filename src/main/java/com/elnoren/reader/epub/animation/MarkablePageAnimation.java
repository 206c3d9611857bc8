package com.elnoren.reader.epub.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A horizontal page turn over two page bitmaps: the page shown when the turn began (current) and
 * the page shown now or turned to (next), which the reader draws into with its marks. A drag past
 * the touch slop picks the direction and asks the view for that page; on release the turn runs on,
 * or back when the finger last moved against it, and then undoes the page change.
 */
public abstract class MarkablePageAnimation extends PageAnimation {

    public static final int DURATION = 400;

    public Bitmap curBitmap;
    public Bitmap nextBitmap;
    /** Whether the edge of the moving page casts a shadow. */
    public final boolean drawShadow;
    public final int touchSlop;
    public boolean moved;
    public boolean noPage;
    public boolean cancelled;
    public float lastX;

    public MarkablePageAnimation(int width, int height, View view, PageCallback callback, boolean drawShadow) {
        super(width, height, view, callback);
        this.drawShadow = drawShadow;
        this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        curBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        nextBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /** The page shown now becomes the current page, so the page turned to can be drawn into next. */
    public void resetPage() {
        curBitmap.eraseColor(0);
        new Canvas(curBitmap).drawBitmap(nextBitmap, 0, 0, null);
        cancelled = false;
    }

    @Override
    public Bitmap getNextBitmap() {
        return nextBitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                abortAnim();
                setStartPoint(x, y);
                setTouchPoint(x, y);
                lastX = x;
                moved = false;
                noPage = false;
                cancelled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!moved) {
                    if (Math.abs(x - startX) < touchSlop) {
                        return true;
                    }
                    moved = true;
                    if (x > startX) {
                        noPage = !callback.hasPrevious();
                        setDirection(Direction.PRE);
                    } else {
                        noPage = !callback.hasNext();
                        setDirection(Direction.NEXT);
                    }
                    if (noPage) {
                        return true;
                    }
                }
                if (noPage) {
                    return true;
                }
                cancelled = direction == Direction.NEXT ? x > lastX : x < lastX;
                lastX = x;
                running = true;
                setTouchPoint(x, y);
                view.invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (moved && !noPage) {
                    setTouchPoint(x, y);
                    startAnim();
                    view.invalidate();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void startAnim() {
        if (direction == Direction.NONE) {
            return;
        }
        running = true;
        int endX = (int) getEndX();
        int dx = endX - (int) touchX;
        // The time falls with the way left: a turn from the edge takes the whole DURATION.
        int duration = Math.max(1, (int) (DURATION * Math.abs(dx) / (float) (2 * viewWidth)));
        scroller.startScroll((int) touchX, (int) touchY, dx, 0, duration);
        view.postInvalidate();
    }

    /** Where the touch point ends: the page fully turned, or back where it began when cancelled. */
    public float getEndX() {
        if (cancelled) {
            return startX;
        }
        return direction == Direction.NEXT ? startX - viewWidth : startX + viewWidth;
    }

    @Override
    public void finishAnim() {
        super.finishAnim();
        if (cancelled) {
            // The page turned to is undone: the page shown before comes back.
            Bitmap shown = nextBitmap;
            nextBitmap = curBitmap;
            curBitmap = shown;
            cancelled = false;
            callback.pageCancel();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (running) {
            drawMove(canvas);
        } else {
            canvas.drawBitmap(nextBitmap, 0, 0, null);
        }
    }

    /** Draws a frame of the turn at the touch point. */
    public abstract void drawMove(Canvas canvas);
}
