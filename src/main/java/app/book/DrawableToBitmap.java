/*
 * Returns a bitmap drawable's own bitmap directly; any other drawable is painted once onto a new
 * ARGB_8888 bitmap of its intrinsic size.
 */
package app.book;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/** Draws a drawable (a tag, a label) into a bitmap of its intrinsic size. */
public final class DrawableToBitmap {

    private DrawableToBitmap() {
    }

    public static Bitmap toBitmap(Drawable drawable) {
        // The returned bitmap is the drawable's own object, so recycling it also empties the
        // drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1 and createBitmap rejects sizes below 1, so
        // such a drawable becomes a 1×1 bitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
