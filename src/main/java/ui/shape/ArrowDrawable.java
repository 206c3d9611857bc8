/*
 * Draws a downward-pointing arrow that fills its bounds: a vertical shaft whose two diagonal heads
 * meet at the bottom centre. The outline is cached in a path and filled with the inherited paint.
 */
package ui.shape;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import drawable.PathDrawableBase;

public class ArrowDrawable extends PathDrawableBase {
    public int lastWidth = 0;
    public int lastHeight = 0;
    public final Path path = new Path();

    @Override public void draw(@NonNull Canvas canvas) {
        Rect r = getBounds();

        int width = r.width();
        int height = r.height();
        // Integer math, so a width of 225 gives a stroke of 30 and a width of 90 gives 12.
        int strokeWidth = width * 30 / 225;
        float strokeDiagonal = strokeWidth * 0.70710678118F; // sqrt(2) / 2

        float strokeDiagonalHypotenuseLength = strokeWidth / 0.70710678118F; // stroke width times sqrt(2)

        // The size fields start at zero, so the first draw with non-empty bounds builds the path;
        // later draws rebuild it only after a resize.
        if (lastWidth != width || lastHeight != height) {
            // rebuild the path

            path.reset();
            path.moveTo(width / 2.f, height);
            path.lineTo(0, height / 2.f);
            path.lineTo(strokeDiagonal, height / 2.f - strokeDiagonal);
            // The shaft's lower corner sits one stroke hypotenuse plus half a stroke above the
            // tip, so the head keeps the stroke's thickness.
            path.lineTo(width / 2.f - strokeWidth / 2.f, height - strokeDiagonalHypotenuseLength - strokeWidth / 2.f);
            path.lineTo(width / 2.f - strokeWidth / 2.f, 0);
            path.lineTo(width / 2.f + strokeWidth / 2.f, 0);
            path.lineTo(width / 2.f + strokeWidth / 2.f, height - strokeDiagonalHypotenuseLength - strokeWidth / 2.f);
            path.lineTo(width - strokeDiagonal, height / 2.f - strokeDiagonal);
            path.lineTo(width, height / 2.f);
            path.close();

            lastWidth = width;
            lastHeight = height;
        }

        canvas.drawPath(path, paint);
    }
}
