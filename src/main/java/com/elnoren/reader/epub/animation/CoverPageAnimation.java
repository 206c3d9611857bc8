/*
 * Draws a frame of a cover-style turn: the page underneath lies flat, the moving page is shifted
 * by the drag distance, and a fading shadow follows the moving page's edge.
 */
package com.elnoren.reader.epub.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

/**
 * The upper page slides over the lower one: turning on, the current page slides off to the left
 * and uncovers the next; turning back, the previous page slides in over the current one.
 */
public class CoverPageAnimation extends MarkablePageAnimation {

    public static final int SHADOW_WIDTH = 30;
    public final Paint shadowPaint = new Paint();

    public CoverPageAnimation(int width, int height, View view, PageCallback callback, boolean drawShadow) {
        super(width, height, view, callback, drawShadow);
    }

    @Override
    public void drawMove(Canvas canvas) {
        // The drag since touch-down is clamped to -viewWidth..0 for NEXT and 0..viewWidth for PRE.
        // With viewWidth 1000, a NEXT drag from 800 to 300 gives -500, so the current page's right
        // edge sits at 500.
        float offset = touchX - startX;
        float edge;
        if (direction == Direction.NEXT) {
            offset = Math.max(-viewWidth, Math.min(0, offset));
            drawPage(canvas, nextBitmap, 0);
            drawPage(canvas, curBitmap, offset);
            edge = offset + viewWidth;
        } else {
            offset = Math.max(0, Math.min(viewWidth, offset));
            drawPage(canvas, curBitmap, 0);
            // At offset 0 the previous page lies wholly left of the view, and its right edge then
            // moves with the offset.
            drawPage(canvas, nextBitmap, offset - viewWidth);
            edge = offset;
        }
        // No shadow is drawn while the edge sits on the view's border, that is, before the turn
        // starts or once it is complete.
        if (drawShadow && edge > 0 && edge < viewWidth) {
            shadowPaint.setShader(new LinearGradient(edge, 0, edge + SHADOW_WIDTH, 0,
                    Color.argb(0x66, 0, 0, 0), Color.TRANSPARENT, Shader.TileMode.CLAMP));
            canvas.drawRect(edge, 0, edge + SHADOW_WIDTH, viewHeight, shadowPaint);
        }
    }

    public final void drawPage(Canvas canvas, Bitmap page, float left) {
        canvas.drawBitmap(page, left, 0, null);
    }
}
