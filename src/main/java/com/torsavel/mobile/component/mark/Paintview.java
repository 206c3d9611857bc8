/*
 * A touch-drawing View that smooths finger movement into quadratic curves on a Path and stamps
 * each finished stroke into an offscreen ARGB bitmap sized to the view. handleTouch drives each
 * stroke: a down starts the path, a move extends it and an up draws it into the bitmap. onDraw
 * paints the bitmap and then the live path on top. When the device_feature_pro preference is true,
 * clearCanvas wipes bitmap and path 1.5 seconds after each finished stroke; otherwise strokes
 * accumulate. Pen color, width and an eraser mode that clears pixels are all set on the one stroke
 * Paint.
 */
package com.torsavel.mobile.component.mark;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

public class Paintview extends View {
    public Paint strokePaint;
    public Paint bitmapPaint;
    public Canvas canvas;
    public Bitmap bitmap;
    public Path path;

    public float lastX;
    public float lastY;

    /**
     * Normal drawing width in pixels. setEraser restores it when eraser mode is turned off.
     */
    public float strokeWidth = 4.0f;     // default
    public int penColor = 0xFFFF0000;   // default RED
    /**
     * These start at 1 so initPaint can create a 1x1 bitmap before onSizeChanged supplies the real
     * size. Bitmap.createBitmap rejects a zero width or height.
     */
    public int width = 1;
    public int height = 1;

    public boolean proFeatureEnabled;

    public Paintview(Context context) {
        super(context);
        initPaint(context);
    }

    public Paintview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public Paintview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint(context);
    }

    public final void initPaint(Context context) {
        strokePaint = new Paint();
        // Filtering and dithering take effect when the stored bitmap is drawn in onDraw.
        bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        // set pen initial color and size
        strokePaint.setColor(penColor);
        strokePaint.setStrokeWidth(strokeWidth);

        // Check if Pro Feature ENABLE
		SharedPreferences sp        = PreferenceManager.getDefaultSharedPreferences(context);
		// The preference is read once, here. Changing it later has no effect on a view that
		// already exists.
		proFeatureEnabled = sp.getBoolean("device_feature_pro", false);

		// apply the pen color again when the pro feature is enabled
		if (proFeatureEnabled) {
			strokePaint.setColor(penColor);
		}

        // be sure to recycle previous bitmap
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        // recreate bitmap and canvas with current width and height
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        path = new Path();
    }

    /**
     * Takes coordinates and a MotionEvent action code and returns true for every code. ACTION_DOWN
     * only sets the start point and does not redraw. Other codes are ignored.
     */
    public boolean handleTouch(final float touchX, final float touchY, int event) {
  	    switch (event) {
            case MotionEvent.ACTION_DOWN: {
                path.moveTo(touchX, touchY);
                lastX = touchX;
                lastY = touchY;
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                float dx = Math.abs(touchX - lastX);
                float dy = Math.abs(touchY - lastY);

                // Each move uses the previous point as the control point and the midpoint as the
                // end point. A move from (0,0) to (10,4) ends the curve at (5,2), so the segments
                // join smoothly. A move to the same point adds nothing.
                if (dx > 0.f || dy > 0.f) {
                    path.quadTo(lastX, lastY, (lastX + touchX) / 2.f, (lastY + touchY) / 2.f);
                    lastX = touchX;
                    lastY = touchY;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // This straight line covers the gap from the last midpoint to the lift point
                // before the path is stamped into the bitmap.
                path.lineTo(touchX, touchY);
                canvas.drawPath(path, strokePaint);

                // Without the pro feature the path is emptied after stamping, so the stroke lives
                // only in the bitmap. Later strokes pile up on top of it.
                if (!proFeatureEnabled) {
                    invalidate();
                    path.reset();
                    lastX = 0.0f;
                    lastY = 0.0f;
                }

                if (proFeatureEnabled) {
                    System.currentTimeMillis();
                    // In pro mode the path is kept and is wiped together with the bitmap 1500 ms
                    // later, on the view's message queue. The early return skips the invalidate
                    // below.
                    postDelayed(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            clearCanvas();
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    }, 1500);
                    return true;
                }
                break;
            }

            default:
                return true;
            }

            invalidate();
            return true;
    }

    /**
     * Swaps in a new transparent bitmap of the current size and empties the path, which erases
     * every stroke.
     */
    public final void clearCanvas() {
		// be sure to recycle previous bitmap
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}

		// recreate bitmap and canvas with current width and height
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		path.reset();
		path.addCircle(0, 0, 0.0F, Path.Direction.CCW);
		invalidate();
	}

    @Override
    public void onDraw(Canvas canvas) {
		// The bitmap is drawn first, so the stroke still in progress appears over the committed
		// ones.
		canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
		canvas.drawPath(path,strokePaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A resize discards all strokes. The bitmap is recreated blank at the new size and the
        // live path is reset.
        super.onSizeChanged(w, h, oldw, oldh);

        // save width and height
		width = w;
        height = h;

        // be sure to recycle previous bitmap
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        // recreate bitmap and canvas with new width and height
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);

        path.reset();
        invalidate();
    }

    /**
     * Sets only the stroke paint's alpha (0 to 255). This is an overload; the View's own
     * setAlpha(float) is not changed.
     */
    public void setAlpha(int alpha) {
        strokePaint.setAlpha(alpha);
    }

    public void setColor(int color) {
        strokePaint.setColor(color);
    }

    public boolean eraser = false;

    /**
     * Eraser mode uses the CLEAR transfer mode at width 30, so strokes stamped into the bitmap
     * reset pixels to transparent.
     */
    public void setEraser(boolean isEraser) {
        eraser = isEraser;

        if (isEraser) {
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            strokePaint.setStrokeWidth(30);
        } else {
            strokePaint.setXfermode(null);
            strokePaint.setStrokeWidth(strokeWidth);
        }
    }

    /**
     * Changes only the paint. strokeWidth keeps its value, so a later setEraser(false) reverts to
     * it.
     */
    public void setLine(int width) {
        strokePaint.setStrokeWidth(width);
    }

    /**
     * Unlike setColor, this also stores penColor.
     */
    public void setPenColor(int color) {
        penColor = color;
        strokePaint.setColor(penColor);
    }

    public void setPenWidth(float lineWidth) {
        strokeWidth = lineWidth;
        strokePaint.setStrokeWidth(strokeWidth);
    }

    public void reset() {
        clearCanvas();
    }


}
