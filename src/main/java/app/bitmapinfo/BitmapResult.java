package app.bitmapinfo;

import android.graphics.Bitmap;

/**
 * A decoded bitmap with the size of the original image (already swapped when the image is turned by
 * 90 or 270 degrees), which the sampled bitmap itself may no longer have.
 */
public class BitmapResult {

    public Bitmap bitmap;
    public int width;
    public int height;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** The full width of the source image, against which a shown size gives its scale. */
    public int getOriginalWidth() {
        return width;
    }

    /** Frees the pixels; the result holds no bitmap afterwards. */
    public void release() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
