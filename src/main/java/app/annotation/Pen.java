/*
 * Implements the note pen. It keeps a shape code, a size and a colour source, and configures one
 * Android Paint that drawing code reads through getPaint. setColor and setSize write through to
 * the paint as soon as they are called. applyStyle sets style and cap for each shape, and a fixed
 * width for highlight and rectangle pens. Highlight and rectangle pens report and draw with those
 * fixed widths whatever size was set.
 */
package app.annotation;

import android.graphics.Color;
import android.graphics.Paint;

import app.note.ColorSource;
import app.note.NoteItem2;
import app.note.NotePen;

public class Pen implements NotePen {
    /**
     * Shape codes. AnnotationData maps its type names onto these, and applyStyle picks the paint
     * style by them.
     */
    public static final int SHAPE_DEFAULT = 0;
    public static final int SHAPE_HIGHLIGHT = 1;
    public static final int SHAPE_NOTE = 2;
    public static final int SHAPE_LINE = 3;
    public static final int SHAPE_RECT = 4;
    public static final int SHAPE_FREEDOM = 5;
    public static final int SHAPE_EXTRA = 6;

    /**
     * Stroke widths. getSize and applyStyle use SIZE_20 for highlights and SIZE_10 for rectangles.
     */
    public static final int SIZE_1 = 1;
    public static final int SIZE_2 = 2;
    public static final int SIZE_5 = 5;
    public static final int SIZE_10 = 10;
    public static final int SIZE_20 = 20;
    public static final int SIZE_25 = 25;
    public static final int SIZE_30 = 30;
    public static final int SIZE_35 = 35;
    public static final int SIZE_40 = 40;


    public float size;
    public int shape;
    public ColorSource color;
    public Paint paint;

    public Pen(int shape) {
        this.shape = shape;
        paint = new Paint();
    }

    @Override
    public ColorSource getColor() {
        // A note pen's colour is replaced with transparent on every read, which discards whatever
        // setColor stored.
        if (shape == SHAPE_NOTE) {
            color = new PresetColor(Color.TRANSPARENT);
        }
        return color;
    }

    @Override
    public NotePen setColor(ColorSource color) {
        this.color = color;
        // A null color throws here, because its value is read at once.
        paint.setColor(color.getColor());
        return this;
    }

    @Override
    public NotePen setSize(float size) {
        this.size = size;
        // Only free-hand and line pens take the paint width from the size. Highlight and rectangle
        // widths come from applyStyle, and other shapes keep the paint's current width.
        if (shape == Pen.SHAPE_FREEDOM || shape == Pen.SHAPE_LINE) {
            paint.setStrokeWidth(size);
        }
        return this;
    }

    @Override
    public NotePen setShadow(boolean enabled) {
        if (enabled) {
            // Blur radius 5, shifted 3 pixels right and 3 down.
            paint.setShadowLayer(5, 3, 3, 0xA01F1F1F);
        } else {
            paint.clearShadowLayer();
        }
        return this;
    }

    @Override
    public int getShape() {
        return shape;
    }

    @Override
    public float getSize() {
        // Ignores the stored size for these two shapes: setSize(5) on a highlight still reports
        // 20.
        if (shape == SHAPE_HIGHLIGHT) {
            return SIZE_20;
        }
        if (shape == SHAPE_RECT) {
            return SIZE_10;
        }
        return size;
    }

    @Override
    public NotePen applyStyle(NoteItem2 page) {
        // The page argument is not used; only the shape decides the style. A shape code with no
        // case here, such as SHAPE_EXTRA, gets only the anti-alias, dither and join settings.
        paint.setAntiAlias(true);
        paint.setDither(false);
        paint.setStrokeJoin(Paint.Join.ROUND);
        switch (shape) {
            case SHAPE_HIGHLIGHT:
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.BUTT);
                paint.setStrokeWidth(SIZE_20);
                break;
            case SHAPE_NOTE:
            case SHAPE_DEFAULT:
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeCap(Paint.Cap.BUTT);
                break;
            case SHAPE_LINE:
            case SHAPE_FREEDOM:
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                break;
            case SHAPE_RECT:
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeWidth(SIZE_10);
                break;
        }
        return this;
    }

    @Override
    public Paint getPaint() {
        return paint;
    }


}
