/*
 * TextView that paints a filled light-gray circle, 8 dp in radius, centred behind its text.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.elnoren.android.util.DimensionUtils;

/**
 * 类似：  (3)
 */

public class GrayCircleTipView extends AppCompatTextView {
    public Paint paint;

    public GrayCircleTipView(Context context) {
        super(context);
        initPaint();
    }

    public GrayCircleTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setColor(0xffc0c0c0);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int radius = (int) DimensionUtils.dpToPx(getContext(), 8);
        // Drawn before super.onDraw so the text sits on the circle. The radius ignores the view
        // size, and integer division puts the centre of a 25 px wide view at 12.
        canvas.drawCircle(width / 2, height / 2, radius, paint);
        super.onDraw(canvas);
    }
}
