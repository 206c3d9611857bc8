/*
 * DanmakuView that does its own hit testing. On each touch down it collects the visible items
 * whose bounds meet a box around the touch point and offers them to the click listener. It falls
 * back to a view click when nothing is hit or the listener declines. The box half-width and
 * half-height are the base view's x and y offsets, read once at construction. onTouchEvent returns
 * false in every case, so touches are never consumed here.
 */
package com.elnoren.videoplayer.danmu;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.ui.widget.DanmakuView;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

import master.flame.danmaku.danmaku.model.android.Danmakus;

/**
 * 自行查找触摸位置上的弹幕并分发点击事件的弹幕控件
 */
public class VideoDanmakuView extends DanmakuView {

    /**
     * Scratch rectangle shared by every call. Each tested item overwrites it, and a successful
     * intersect leaves it clipped to the touch box.
     */
    public RectF bounds = new RectF();

    public float xOffset, yOffset;

    public VideoDanmakuView(Context context) {
        super(context);
        initOffsets();
    }

    public VideoDanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOffsets();
    }

    public VideoDanmakuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initOffsets();
    }


    private void initOffsets() {
        // Read once after the base constructor runs, so later changes to the base offsets are not
        // picked up.
        xOffset = this.getXOff();
        yOffset = this.getYOff();
    }

    /**
     * 查找与触摸点周围区域相交的可见弹幕
     */
    public final IDanmakus getDanmakusAt(final float x, final float y) {
        // A new collection is made on each call. It stays empty when nothing is visible or nothing
        // meets the box.
        final IDanmakus result = new Danmakus();
        this.bounds.setEmpty();
        IDanmakus danmakus = getCurrentVisibleDanmakus();
        if (danmakus != null && !danmakus.isEmpty()) {
            danmakus.forEachSync(new IDanmakus.DefaultConsumer<BaseDanmaku>() {

                @Override
                public int accept(BaseDanmaku duration) {
                    if (duration != null) {
                        bounds.set(duration.getLeft(), duration.getTop(),
                                duration.getRight(), duration.getBottom());
                        // Example: a touch at (100, 50) with offsets 20 and 10 tests the box (80,
                        // 40)-(120, 60). An item spanning x 110-300 and y 45-70 meets it and is
                        // added.
                        if (bounds.intersect(x - xOffset, y
                                - yOffset, x + xOffset, y + yOffset)) {
                            result.addItem(duration);
                        }
                    }
                    return 0;
                }
            });
        }
        return result;
    }

    /**
     * 按下时先分发弹幕点击，没有弹幕或未被处理时分发控件点击
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            IDanmakus tmp = this.getDanmakusAt(x, y);
            // Because of short-circuiting, the danmaku click is offered only for a non-empty hit
            // list, and the view click runs when that returns false.
            if (null == tmp || tmp.isEmpty() || !this.dispatchDanmakuClick(tmp, false)) {
                this.dispatchViewClick();
            }
        }
        return false;
    }

    public final boolean dispatchViewClick() {
        IDanmakuView.OnDanmakuClickListener listener = getOnDanmakuClickListener();
        return listener != null ? listener.onViewClick(this) : false;
    }

    public final boolean dispatchDanmakuClick(IDanmakus danmakus, boolean longPress) {
        IDanmakuView.OnDanmakuClickListener listener = getOnDanmakuClickListener();
        // A null listener yields false. onTouchEvent always passes false for longPress, so touches
        // here only ever reach the short-click callback.
        return listener != null ? longPress ? listener.onDanmakuLongClick(danmakus) : listener.onDanmakuClick(danmakus) : false;
    }

    public static RectF getBounds(VideoDanmakuView view) {
        return view.bounds;
    }

    public static float getXOffsetOf(VideoDanmakuView view) {
        return view.xOffset;
    }

    public static float getYOffsetOf(VideoDanmakuView view) {
        return view.yOffset;
    }
}
