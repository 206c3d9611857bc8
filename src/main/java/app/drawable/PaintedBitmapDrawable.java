/*
 * Draws one Bitmap through a single Paint and exposes that bitmap through BitmapSource. The Paint
 * is set up once in the constructor with dithering and bitmap filtering; later alpha, color filter
 * and anti-alias calls change that same Paint, so every draw uses the latest settings. Size
 * queries report the bitmap's own pixel dimensions.
 */
package app.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.InputStream;

@NBSInstrumented
public class PaintedBitmapDrawable extends Drawable implements BitmapSource {
    public Paint paint;
    public Bitmap bitmap;

    /**
     * Decodes the stream once at construction, so later draws reuse the decoded bitmap rather than
     * reading the stream again.
     */
    public PaintedBitmapDrawable(Resources resources, InputStream stream) {
        this(NBSBitmapFactoryInstrumentation.decodeStream(stream));
    }

    public PaintedBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    /**
     * Invalidates so the host redraws, since changing the Paint alone does not trigger a draw.
     */
    public void setAntiAlias(boolean aa) {
        paint.setAntiAlias(aa);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws at the canvas origin without scaling to getBounds, so the image appears at its
        // pixel size.
        canvas.drawBitmap(bitmap, 0f, 0f, paint);
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getMinimumHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getMinimumWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, telling the framework the bitmap may contain partly
        // transparent pixels.
        return -3;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }
}
