/*
 * Strokes live only in memory as Path and Paint pairs. A touch-down starts one and adds it to the
 * list, and moves extend it. onDraw paints the list on screen for live feedback. getPaintBit
 * paints the same list, in the same order, into an offscreen bitmap that the caller can merge onto
 * the picture. Colour and width are read only at touch-down, so changing them leaves strokes
 * already drawn as they were.
 */
package com.elnoren.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.player.OperationStateHolder;

/**
 * The brush layer over the editor's picture: while operation is on, a finger draws strokes in the
 * chosen colour and width; revoke takes back the last stroke. getPaintBit is the layer (view
 * sized, transparent where nothing was drawn).
 */
public class CustomPaintView extends View implements OperationStateHolder {
    /**
     * Drawing order: later strokes cover earlier ones, and revoke removes from the end.
     */
    private final List<Stroke> strokes = new ArrayList<>();
    /**
     * The stroke the finger is drawing now; null between gestures, so stray moves add nothing.
     */
    private Stroke current;
    private int color = Color.RED;
    /**
     * Width in view pixels, used as given with no density scaling.
     */
    private float width = 6;
    private boolean operation;
    private Bitmap paintBit;

    /**
     * Each stroke owns its Paint, so later colour or width changes never restyle it.
     */
    private static final class Stroke {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public CustomPaintView(Context context) {
        this(context, null);
    }

    public CustomPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    @Override
    public Boolean getIsOperation() {
        // The field is autoboxed into the Boolean the interface returns.
        return operation;
    }

    @Override
    public void setIsOperation(boolean operation) {
        this.operation = operation;
    }

    public Bitmap getPaintBit() {
        // Null before layout (zero size) or when nothing is drawn; callers must handle null rather
        // than an empty bitmap.
        if (getWidth() <= 0 || getHeight() <= 0 || strokes.isEmpty()) {
            return null;
        }
        // The bitmap is kept and reused while the view size stays the same, so each call returns
        // the same object and overwrites what an earlier call returned.
        if (paintBit == null || paintBit.getWidth() != getWidth() || paintBit.getHeight() != getHeight()) {
            paintBit = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }
        // The reused bitmap still holds the last render; without clearing it, revoked strokes
        // would stay in the result.
        paintBit.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(paintBit);
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        return paintBit;
    }

    public void revoke() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    public void reset() {
        strokes.clear();
        // Dropping current makes the rest of a gesture in progress add nothing after the reset.
        current = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while drawing is off lets touches reach the views below.
        if (!operation) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The stroke is added at touch-down, not at release, so it shows while the finger
                // is still moving.
                current = new Stroke();
                current.paint.setColor(color);
                current.paint.setStrokeWidth(width);
                current.paint.setStyle(Paint.Style.STROKE);
                current.paint.setStrokeCap(Paint.Cap.ROUND);
                current.paint.setStrokeJoin(Paint.Join.ROUND);
                current.path.moveTo(x, y);
                strokes.add(current);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.path.lineTo(x, y);
                }
                break;
            // Up, cancel and second-finger events all end the stroke, and moves are ignored until
            // the next down.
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
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
    }
}
