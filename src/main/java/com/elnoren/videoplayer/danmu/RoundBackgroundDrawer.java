/*
 * Span-aware cache stuffer that paints a translucent black rounded rectangle behind each item its
 * filter accepts, and draws no text stroke for any item. measure widens an accepted item's padding
 * before the base measurement, so the measured size leaves room for the background. drawBackground
 * then insets the rectangle by half that padding. With no filter set, no item gets either change.
 */
package com.elnoren.videoplayer.danmu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import com.elnoren.android.util.DimensionUtils;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;

public class RoundBackgroundDrawer extends SpannedCacheStuffer {

    public DanmakuFilter filter;

    public Paint paint;

    public Context context;

    public RoundBackgroundDrawer(Context context) {
        super();
        paint = new Paint();
        this.context = context;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        // Alpha 77 of 255 gives roughly 30% opacity.
        paint.setAlpha(77);
        paint.setAntiAlias(true);
    }

    @Override
    public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float x, float y, Paint paint) {

    }

    @Override
    public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float l, float v) {
        if (filter != null && filter.accept(danmaku)) {
            // Example: with a padding of 24 pixels, t is 12, so the rectangle runs from v+12 to
            // v+paintHeight-12. This keeps half the padding free above and below, while the
            // rectangle spans the full paintWidth.
            float t = danmaku.padding / 2.0F;

            RectF left = new RectF(l, t + v,
                    l + danmaku.paintWidth, v + danmaku.paintHeight -
                    danmaku.padding / 2.0F);

            // The corner radius is converted on every draw and truncated to whole pixels.
            int radio = (int) DimensionUtils.dpToPx(context, 18);

            canvas.drawRoundRect(left, radio, radio, paint);

        }
    }

    @Override
    public void clearCache(BaseDanmaku danmaku) {
        super.clearCache(danmaku);
    }

    @Override
    public void measure(BaseDanmaku danmaku, TextPaint textPaint, boolean fromWorkerThread) {
        if (filter != null && filter.accept(danmaku)) {
            // Set before super.measure so that paintWidth and paintHeight include it. It replaces
            // the padding of 5 that DanmakuManager assigns.
            danmaku.padding = (int) DimensionUtils.dpToPx(context, 12);
        }
        super.measure(danmaku, textPaint, fromWorkerThread);
    }

    public void setFilter(DanmakuFilter filter) {
        this.filter = filter;
    }

    public interface DanmakuFilter {

        boolean accept(BaseDanmaku danmaku);

    }

}
