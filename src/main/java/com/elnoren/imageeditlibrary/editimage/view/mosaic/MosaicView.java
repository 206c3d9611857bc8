/*
 * Strokes are stored in view coordinates. Each one is drawn with a BitmapShader that maps its
 * effect layer onto imageRect, so the stroke shows that layer at the same spot as the picture
 * beneath it. getMosaicBit redraws the strokes through a view-to-picture matrix into a bitmap of
 * the picture's size. onSizeChanged rescales the stored paths to the new imageRect. Touches paint
 * nothing until setMosaicBackgroundResource has given a picture and the view is laid out. Strokes
 * also need setMosaicResource to supply a layer for their effect, or they draw nothing.
 */
package com.elnoren.imageeditlibrary.editimage.view.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.player.OperationStateHolder;

/**
 * The mosaic tool's layer over the picture: while operation is on, a finger paints the chosen
 * effect (a layer of the picture's size) over the picture; revoke takes back the last stroke.
 * getMosaicBit is the painted effect at the picture's size, getImageRect where the picture lies in
 * the view.
 */
public class MosaicView extends View implements OperationStateHolder {
    /**
     * Paths are in view pixels, in drawing order.
     */
    private final List<Stroke> strokes = new ArrayList<>();
    /**
     * A stroke whose effect has no layer here is kept but draws nothing.
     */
    private HashMap<MosaicUtil.Effect, Bitmap> effects = new HashMap<>();
    private MosaicUtil.Effect effect = MosaicUtil.Effect.MOSAIC;
    private Bitmap background;
    /**
     * Reused between getMosaicBit calls while the picture size stays the same.
     */
    private Bitmap mosaicBit;
    /**
     * Cached fit rectangle; null until computed, and cleared on a new picture or a size change.
     */
    private Rect imageRect;
    /**
     * In dp; converted to pixels when a stroke starts.
     */
    private int brushWidth = 20;
    private boolean operation;
    private Stroke current;

    private static final class Stroke {
        final Path path = new Path();
        /**
         * Effect and pixel width are fixed at touch-down.
         */
        MosaicUtil.Effect effect;
        float width;
    }

    public MosaicView(Context context) {
        this(context, null);
    }

    public MosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Boolean getIsOperation() {
        return operation;
    }

    @Override
    public void setIsOperation(boolean operation) {
        this.operation = operation;
        // GONE while off, so the view takes no space and gets no touches.
        setVisibility(operation ? VISIBLE : GONE);
    }

    public void setMosaicBackgroundResource(Bitmap bitmap) {
        background = bitmap;
        // The rectangle is recomputed for the new picture's shape; existing strokes are not moved.
        imageRect = null;
        // postInvalidate works from any thread, unlike invalidate.
        postInvalidate();
    }

    public void setMosaicResource(HashMap<MosaicUtil.Effect, Bitmap> effects) {
        // A null map becomes an empty one, so effects.get never runs on null.
        this.effects = effects != null ? effects : new HashMap<>();
        postInvalidate();
    }

    public void setMosaicBrushWidth(int width) {
        brushWidth = width;
    }

    public MosaicUtil.Effect getMosaicEffect() {
        return effect;
    }

    /**
     * Affects only strokes started afterwards.
     */
    public void setMosaicEffect(MosaicUtil.Effect effect) {
        this.effect = effect;
    }

    public void revoke() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    public void resetMosaic() {
        strokes.clear();
        current = null;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Rect old = imageRect;
        // The cache must be cleared first, or getImageRect would return the old rectangle.
        imageRect = null;
        Rect rect = getImageRect();
        if (old != null && rect != null) {
            Matrix matrix = new Matrix();
            // For example, an old rectangle of 0,0,100,50 and a new one of 0,0,200,100 double
            // every path, keeping strokes on the same picture spots.
            matrix.setRectToRect(new RectF(old), new RectF(rect), Matrix.ScaleToFit.FILL);
            for (Stroke stroke : strokes) {
                stroke.path.transform(matrix);
            }
        }
    }

    public Rect getImageRect() {
        if (imageRect == null && background != null && getWidth() > 0 && getHeight() > 0) {
            // Fit-centre. A 2000×1000 picture in a 1080×1920 view uses scale min(0.54, 1.92) =
            // 0.54, giving 1080×540 at left 0 and top (1920 − 540) / 2 = 690.
            float scale = Math.min(getWidth() / (float) background.getWidth(), getHeight() / (float) background.getHeight());
            int w = Math.round(background.getWidth() * scale);
            int h = Math.round(background.getHeight() * scale);
            int left = (getWidth() - w) / 2;
            int top = (getHeight() - h) / 2;
            imageRect = new Rect(left, top, left + w, top + h);
        }
        return imageRect;
    }

    /** The painted effect at the picture's size (transparent where nothing was painted); null before anything was painted. */
    public Bitmap getMosaicBit() {
        // Computed before the checks so the rectangle is ready even when the result is null.
        Rect rect = getImageRect();
        if (background == null || rect == null || strokes.isEmpty()) {
            return null;
        }
        if (mosaicBit == null || mosaicBit.getWidth() != background.getWidth() || mosaicBit.getHeight() != background.getHeight()) {
            mosaicBit = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
        }
        mosaicBit.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(mosaicBit);
        Matrix viewToImage = new Matrix();
        // Maps the on-screen rectangle to picture pixels; in the example above, by 2000/1080 on
        // both axes.
        viewToImage.setRectToRect(new RectF(rect), new RectF(0, 0, background.getWidth(), background.getHeight()), Matrix.ScaleToFit.FILL);
        canvas.setMatrix(viewToImage);
        // The shader still maps each layer onto the view rectangle, and the canvas matrix then
        // carries everything to picture pixels. Layer pixels land where they appeared on screen,
        // and stroke widths scale too.
        drawStrokes(canvas, rect);
        return mosaicBit;
    }

    private Paint effectPaint(Stroke stroke, Rect rect) {
        Bitmap layer = effects.get(stroke.effect);
        if (layer == null) {
            return null;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke.width);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // CLAMP repeats the edge pixels under stroke parts that reach outside the rectangle.
        BitmapShader shader = new BitmapShader(layer, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // The whole layer is stretched onto the rectangle with FILL, so a layer whose shape
        // differs from the picture would be distorted.
        matrix.setRectToRect(new RectF(0, 0, layer.getWidth(), layer.getHeight()), new RectF(rect), Matrix.ScaleToFit.FILL);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        return paint;
    }

    private void drawStrokes(Canvas canvas, Rect rect) {
        for (Stroke stroke : strokes) {
            Paint paint = effectPaint(stroke, rect);
            if (paint != null) {
                canvas.drawPath(stroke.path, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a fitted rectangle there is nothing to paint on, so touches pass through.
        if (!operation || getImageRect() == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke();
                current.effect = effect;
                // For example, 20 dp at density 2.75 gives a 55 px width.
                current.width = brushWidth * getResources().getDisplayMetrics().density;
                current.path.moveTo(x, y);
                strokes.add(current);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.path.lineTo(x, y);
                }
                break;
            // Up, cancel and second-finger events end the stroke.
            default:
                current = null;
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = getImageRect();
        if (background == null || rect == null) {
            return;
        }
        // The picture is scaled into the fit rectangle, under the strokes.
        canvas.drawBitmap(background, null, rect, null);
        drawStrokes(canvas, rect);
    }
}
