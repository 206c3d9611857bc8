package com.elnoren.reader.epub.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

/**
 * The turning page folds over along a vertical line halfway between the finger and the page's
 * right edge: left of the finger the page lies flat, between finger and fold its back shows (the
 * folded part mirrored and dimmed), right of the fold the page under it shows. Turning on, the
 * current page folds away over the next; turning back, the previous page unfolds over the current
 * as the finger crosses the view.
 */
public class CurlPageAnimation extends MarkablePageAnimation {

    public static final int SHADOW_WIDTH = 30;
    public final Paint backPaint = new Paint();
    public final Paint shadowPaint = new Paint();
    public final Matrix matrix = new Matrix();

    public CurlPageAnimation(int width, int height, View view, PageCallback callback, boolean drawShadow) {
        super(width, height, view, callback, drawShadow);
        backPaint.setAlpha(0x99);
    }

    @Override
    public float getEndX() {
        // Turning on, the fold follows the finger: the page lies flat with it at the right edge and
        // is fully turned with it at -width. Turning back, the finger's way across the view
        // (0 to width) unfolds the page from fully turned to flat.
        if (direction == Direction.NEXT) {
            return cancelled ? viewWidth : -viewWidth;
        }
        return cancelled ? 0 : viewWidth;
    }

    @Override
    public void drawMove(Canvas canvas) {
        Bitmap turning = direction == Direction.NEXT ? curBitmap : nextBitmap;
        Bitmap under = direction == Direction.NEXT ? nextBitmap : curBitmap;
        float position = direction == Direction.NEXT ? touchX : 2 * touchX - viewWidth;
        float finger = Math.max(-viewWidth, Math.min(viewWidth, position));
        float fold = (finger + viewWidth) / 2;

        canvas.drawBitmap(under, 0, 0, null);

        // The flat part of the turning page.
        canvas.save();
        canvas.clipRect(0, 0, Math.max(0, finger), viewHeight);
        canvas.drawBitmap(turning, 0, 0, null);
        canvas.restore();

        // Its back: the part right of the fold, mirrored about the fold line.
        canvas.save();
        canvas.clipRect(Math.max(0, finger), 0, fold, viewHeight);
        canvas.drawColor(Color.WHITE);
        matrix.reset();
        matrix.setScale(-1, 1);
        matrix.postTranslate(2 * fold, 0);
        canvas.drawBitmap(turning, matrix, backPaint);
        canvas.restore();

        if (drawShadow && fold > 0 && fold < viewWidth) {
            shadowPaint.setShader(new LinearGradient(fold, 0, fold + SHADOW_WIDTH, 0,
                    Color.argb(0x66, 0, 0, 0), Color.TRANSPARENT, Shader.TileMode.CLAMP));
            canvas.drawRect(fold, 0, fold + SHADOW_WIDTH, viewHeight, shadowPaint);
        }
    }
}
