package com.elnoren.imageeditlibrary.coper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The crop window drawn over an image: the area outside the window is dimmed and the window is
 * outlined. The window is kept inside the image bounds (the four corner points of the image as
 * shown, x,y pairs) and inside the view.
 */
public class CropOverlayView extends View {

    public final RectF cropWindowRect = new RectF();
    public final float[] boundsPoints = new float[8];
    public int viewWidth;
    public int viewHeight;
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint backgroundPaint = new Paint();

    public CropOverlayView(Context context) {
        this(context, null);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        backgroundPaint.setColor(Color.argb(119, 0, 0, 0));
    }

    /** The crop window, in this view's coordinates. */
    public RectF getCropWindowRect() {
        return cropWindowRect;
    }

    public void setCropWindowRect(RectF rect) {
        cropWindowRect.set(rect);
    }

    /**
     * The image's corner points as shown and the size of the view the image sits in; the window is
     * then cut back to what lies inside both.
     */
    public void setBounds(float[] points, int width, int height) {
        System.arraycopy(points, 0, boundsPoints, 0, 8);
        viewWidth = width;
        viewHeight = height;
        fitWindowToBounds();
    }

    public final void fitWindowToBounds() {
        float left = Math.max(0, min(boundsPoints, 0));
        float top = Math.max(0, min(boundsPoints, 1));
        float right = viewWidth > 0 ? Math.min(viewWidth, max(boundsPoints, 0)) : max(boundsPoints, 0);
        float bottom = viewHeight > 0 ? Math.min(viewHeight, max(boundsPoints, 1)) : max(boundsPoints, 1);
        if (right <= left || bottom <= top) {
            return;
        }
        cropWindowRect.left = Math.max(cropWindowRect.left, left);
        cropWindowRect.top = Math.max(cropWindowRect.top, top);
        cropWindowRect.right = Math.min(cropWindowRect.right, right);
        cropWindowRect.bottom = Math.min(cropWindowRect.bottom, bottom);
    }

    public static float min(float[] points, int offset) {
        float m = points[offset];
        for (int i = offset + 2; i < points.length; i += 2) {
            m = Math.min(m, points[i]);
        }
        return m;
    }

    public static float max(float[] points, int offset) {
        float m = points[offset];
        for (int i = offset + 2; i < points.length; i += 2) {
            m = Math.max(m, points[i]);
        }
        return m;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF r = cropWindowRect;
        canvas.drawRect(0, 0, getWidth(), r.top, backgroundPaint);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), backgroundPaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, backgroundPaint);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, backgroundPaint);
        canvas.drawRect(r, borderPaint);
    }
}
