package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The image viewer's frame. With move-exit on, a vertical drag that starts on it carries its content
 * along; let go past a sixth of its height and the screen closes, else the content slides back. With
 * zoom on, a pinch scales the content (1x to 3x).
 */
public class SmartTouchLayout extends FrameLayout {

    public boolean moveExitEnable;
    public boolean zoomEnable;
    public float downX;
    public float downY;
    public boolean dragging;
    public float scale = 1f;
    public final int touchSlop;
    public final ScaleGestureDetector scaleDetector;

    public SmartTouchLayout(Context context) {
        this(context, null);
    }

    public SmartTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(1f, Math.min(3f, scale * detector.getScaleFactor()));
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).setScaleX(scale);
                    getChildAt(i).setScaleY(scale);
                }
                return true;
            }
        });
    }

    public void setMoveExitEnable(boolean enable) {
        moveExitEnable = enable;
    }

    public void setZoomEnable(boolean enable) {
        zoomEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (zoomEnable && ev.getPointerCount() > 1) {
            return true;
        }
        if (!moveExitEnable || ev.getPointerCount() > 1) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                float dx = ev.getX() - downX;
                // Only a mostly vertical drag is taken over; sideways ones stay with the pager.
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx) * 2) {
                    dragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomEnable) {
            scaleDetector.onTouchEvent(event);
        }
        if (!moveExitEnable || !dragging) {
            return zoomEnable;
        }
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveContent(dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) > getHeight() / 6f) {
                    Activity activity = findActivity();
                    if (activity != null) {
                        activity.finish();
                        return true;
                    }
                }
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).animate().translationY(0).alpha(1f).setDuration(200).start();
                }
                return true;
            default:
                return true;
        }
    }

    public final void moveContent(float dy) {
        float fraction = getHeight() == 0 ? 0 : Math.min(1f, Math.abs(dy) / getHeight());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setTranslationY(dy);
            child.setAlpha(1f - fraction / 2);
        }
    }

    public final Activity findActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
