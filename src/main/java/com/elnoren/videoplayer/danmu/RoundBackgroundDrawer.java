package com.elnoren.videoplayer.danmu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import com.elnoren.android.util.DimensionUtils;

import uw.d_2;

import vw.g_2;

public class RoundBackgroundDrawer extends g_2 {

    public DanmakuFilter filter;

    public Paint paint;

    public Context context;

    public RoundBackgroundDrawer(Context context) {
        super();
        paint = new Paint();
        this.context = context;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        // 77 of 255, which is roughly 30% opaque black.
        paint.setAlpha(77);
        paint.setAntiAlias(true);
    }

    @Override
    public void j(d_2 danmaku, String lineText, Canvas canvas, float x, float y, Paint paint) {

    }

    @Override
    public void i(d_2 danmaku, Canvas canvas, float l, float v) {
        if (filter != null && filter.accept(danmaku)) {
            // The rectangle is inset by half of danmaku.n at top and bottom. For example, n = 36
            // px gives an 18 px inset on each edge.
            float t = danmaku.n / 2.0F;

            RectF left = new RectF(l, t + v,
                    l + danmaku.p, v + danmaku.q -
                    danmaku.n / 2.0F);

            // The radius is recomputed on every draw from 18 dp, for example 54 px at density 3.
            int radio = (int) DimensionUtils.dpToPx(context, 18);

            canvas.drawRoundRect(left, radio, radio, paint);
            canvas.save();

        }
    }

    @Override
    public void g(d_2 danmaku) {
        super.g(danmaku);
    }

    @Override
    public void e(d_2 danmaku, TextPaint textPaint, boolean fromWorkerThread) {
        if (filter != null && filter.accept(danmaku)) {
            // Set only for danmaku the filter accepts, and before super.e so the base call runs
            // with the new value.
            danmaku.n = (int) DimensionUtils.dpToPx(context, 12);
        }
        super.e(danmaku, textPaint, fromWorkerThread);
    }

    public void setFilter(DanmakuFilter filter) {
        this.filter = filter;
    }

    public interface DanmakuFilter {

        boolean accept(d_2 danmaku);

    }

}
