/*
 * Danmaku view with its own tap handling. A touch-down collects the visible danmakus whose bounds
 * overlap a small box around the finger and offers them to the click listener. It falls back to
 * the listener's view-click callback when nothing was hit or the listener declined. The box
 * half-sizes come from getXOff and getYOff, read once at construction, and one RectF is reused for
 * every bounds test.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import master.flame.danmaku.ui.widget.DanmakuView;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.Danmakus;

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

    private void initOffsets() {
        xOffset = getXOff();
        yOffset = getYOff();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is handled. Returning false leaves the gesture unconsumed, so Android
        // sends this view no further events from it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            final float x = event.getX(), y = event.getY();
            final IDanmakus topDanmakus = getDanmakusAt(x, y);

            if (topDanmakus == null || topDanmakus.isEmpty()
                    || !dispatchDanmakuClick(topDanmakus, false)) {
                // Also reached when no listener is set; onBlankAreaClick then does nothing and
                // returns false.
                onBlankAreaClick();
            }
        }
        return false;
    }

    public final boolean onBlankAreaClick() {
        master.flame.danmaku.controller.IDanmakuView.OnDanmakuClickListener onDanmakuClickListener = getOnDanmakuClickListener();
        if (onDanmakuClickListener != null) {
            return onDanmakuClickListener.onViewClick(this);
        }
        return false;
    }

    /**
     * Returns the listener's answer, or false when there is no listener. onTouchEvent always
     * passes isLong as false, so only onDanmakuClick is used from there.
     */
    public final boolean dispatchDanmakuClick(IDanmakus danmakus, boolean isLong) {
        master.flame.danmaku.controller.IDanmakuView.OnDanmakuClickListener onDanmakuClickListener = getOnDanmakuClickListener();
        if (onDanmakuClickListener != null) {
            if (isLong) {
                return onDanmakuClickListener.onDanmakuLongClick(danmakus);
            } else {
                return onDanmakuClickListener.onDanmakuClick(danmakus);
            }
        }
        return false;
    }

    // Collects the visible danmakus whose bounds intersect the touch area around (x, y).
    public final IDanmakus getDanmakusAt(final float x, final float y) {
        final IDanmakus topDanmakus = new Danmakus();
        clipRect.setEmpty();
        IDanmakus danmakus = getCurrentVisibleDanmakus();
        if (danmakus != null && !danmakus.isEmpty()) {
            danmakus.forEachSync(new IDanmakus.DefaultConsumer<BaseDanmaku>() {
                @Override
                public int accept(BaseDanmaku danmaku) {
                    if (danmaku != null) {
                        clipRect.set(danmaku.getLeft(), danmaku.getTop(), danmaku.getRight(), danmaku.getBottom());
                        // intersect tests the danmaku's bounds for overlap with the box and, on
                        // overlap, shrinks clipRect to the shared area. clipRect is reset from the
                        // next danmaku's bounds, so that change does not carry over. Example: a
                        // tap at (100, 200) with offsets of 10 tests the box (90, 190)–(110, 210).
                        if (clipRect.intersect(x - xOffset, y - yOffset, x + xOffset, y + yOffset)) {
                            topDanmakus.addItem(danmaku);
                        }
                    }
                    return 0;
                }
            });
        }
        return topDanmakus;
    }
}
