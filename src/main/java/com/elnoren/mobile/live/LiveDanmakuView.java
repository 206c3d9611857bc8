package com.elnoren.mobile.live;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import master.flame.danmaku.ui.widget.DanmakuView;

import uw.m_2;

/**
 * Danmaku view that reports taps on danmakus or on blank area to the click listener.
 */
public class LiveDanmakuView extends DanmakuView {
    public RectF clipRect;
    public float xOffset, yOffset;

    public LiveDanmakuView(Context context) {
        super(context);
        clipRect = new RectF();
        initOffsets();
    }

    public LiveDanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clipRect = new RectF();
        initOffsets();
    }

    public LiveDanmakuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        clipRect = new RectF();
        initOffsets();
    }

    /**
     * Offsets are read once at construction and define the half-size of the touch box.
     */
    private void initOffsets() {
        xOffset = getXOff();
        yOffset = getYOff();
    }

    /**
     * Only ACTION_DOWN is handled; returning false lets touches pass to views beneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            final float x = event.getX(), y = event.getY();
            final m_2 topDanmakus = getDanmakusAt(x, y);

            // A tap falls through to the blank-area callback when nothing is hit or the listener
            // declines it.
            if (topDanmakus == null || topDanmakus.isEmpty()
                    || !dispatchDanmakuClick(topDanmakus, false)) {
                onBlankAreaClick();
            }
        }
        return false;
    }

    public final boolean onBlankAreaClick() {
        master.flame.danmaku.controller.f_2.a onDanmakuClickListener = getOnDanmakuClickListener();
        if (onDanmakuClickListener != null) {
            return onDanmakuClickListener.b(this);
        }
        return false;
    }

    public final boolean dispatchDanmakuClick(m_2 danmakus, boolean isLong) {
        master.flame.danmaku.controller.f_2.a onDanmakuClickListener = getOnDanmakuClickListener();
        if (onDanmakuClickListener != null) {
            if (isLong) {
                return onDanmakuClickListener.a(danmakus);
            } else {
                return onDanmakuClickListener.c(danmakus);
            }
        }
        return false;
    }

    // Collects the visible danmakus whose bounds intersect the touch area around (x, y).
    public final m_2 getDanmakusAt(final float x, final float y) {
        // The shared clipRect is reused per danmaku, so this is not safe to call from two threads.
        final m_2 topDanmakus = new vw.c();
        clipRect.setEmpty();
        m_2 danmakus = getCurrentVisibleDanmakus();
        if (danmakus != null && !danmakus.isEmpty()) {
            danmakus.i(new m_2.c<uw.d_2>() {
                @Override
                public int a(uw.d_2 danmaku) {
                    if (danmaku != null) {
                        clipRect.set(danmaku.g(), danmaku.m(), danmaku.i(), danmaku.d());
                        // The touch box spans x±xOffset and y±yOffset; e.g. offset 10 at (100,50)
                        // tests 90..110 by 40..60.
                        if (clipRect.intersect(x - xOffset, y - yOffset, x + xOffset, y + yOffset)) {
                            topDanmakus.d(danmaku);
                        }
                    }
                    // Returning 0 keeps iterating so every overlapping danmaku is collected.
                    return 0;
                }
            });
        }
        return topDanmakus;
    }
}
