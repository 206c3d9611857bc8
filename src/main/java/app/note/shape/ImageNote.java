/*
 * Bitmap note anchored at startPoint. draw paints the bitmap with its top-left corner there.
 * Bounds, hit tests, the screen rect and the serialized end point all come from startPoint plus
 * the bitmap size. The note keeps no stroke path, so moving only shifts startPoint and recomputes
 * bounds.
 */
package app.note.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import app.annotation.AnnotationData;

public class ImageNote extends NoteShape {

    /**
     * Returns half the bitmap width, or 10 when no bitmap is set.
     */
    public final int getHalfWidth() {
        if (bitmap != null) {
            return bitmap.getWidth() / 2;
        }
        return 10;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        Bitmap bitmap = getBitmap();
        // The bitmap is drawn unscaled with no paint, at the note's top-left position.
        canvas.drawBitmap(bitmap, startPoint.x, startPoint.y, null);
        canvas.restore();
    }

    @Override
    public AnnotationData toData() {
        AnnotationData data = super.toData();
        data.type = "Note";
        data.content = content;
        data.flags = 0;
        data.startPoint.x = startPoint.x;
        data.startPoint.y = startPoint.y;
        // The end point is the bitmap's far corner without the 10 padding. It replaces the padded
        // bounds that the base toData wrote.
        data.endPoint.x = startPoint.x + bitmap.getWidth();
        data.endPoint.y = startPoint.y + bitmap.getHeight();
        return data;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void beginStroke(float x, float y) {
        startPoint.x = x;
        startPoint.y = y;
        // The start point object goes into the list so that createPath can read it back.
        points.add(startPoint);
    }

    @Override
    public void extendStroke(float oldX, float oldY, float newX, float newY) {
    }

    @Override
    public RectF getBounds() {
        if (bitmap != null) {
            // Bounds add 10 padding on each side, so a 100x50 bitmap at (20,30) gives 10,20 to
            // 130,90. With no bitmap, the last bounds are returned unchanged.
            bounds = new RectF(startPoint.x - 10, startPoint.y - 10,
                    startPoint.x + bitmap.getWidth() + 10,
                    startPoint.y + bitmap.getHeight() + 10);
        }
        return bounds;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        getBounds();
        return bounds.contains(x, y);
    }

    @Override
    public void offsetBy(float dx, float dy) {
        move(-dx, -dy);
    }

    @Override
    public Rect getScreenRect() {
        // The padding is already in bounds, so unlike the base version no extra 10 is added here.
        getBounds();
        Rect rect = new Rect();
        rect.left = (int) toScreenX(bounds.left);
        rect.top = (int) toScreenY(bounds.top);
        rect.right = (int) toScreenX(bounds.right);
        rect.bottom = (int) toScreenY(bounds.bottom);
        return rect;
    }

    @Override
    public void move(float dx, float dy) {
        // super.move is not called; the path is unused and bounds come from the bitmap.
        startPoint.x += dx;
        startPoint.y += dy;
        getBounds();
    }

    @Override
    public Path createPath() {
        // This restores startPoint from the first stored point, and an empty list throws
        // IndexOutOfBoundsException. The returned path is empty because drawing uses the bitmap.
        startPoint = points.get(0);
        return new Path();
    }

    @Override
    public void addPoint(float x, float y) {
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
