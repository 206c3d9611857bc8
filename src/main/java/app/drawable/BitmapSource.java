/*
 * Lets a caller obtain a Bitmap from any implementer, such as PaintedBitmapDrawable.
 */
package app.drawable;

import android.graphics.Bitmap;

public interface BitmapSource {
    public Bitmap getBitmap();
}
