package drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * A looping animated drawable: while running, each draw paints the frame for the time elapsed
 * since start (drawFrame), in its colour. Whoever shows it redraws it to keep it moving.
 */
public abstract class SpriteDrawable extends Drawable implements Animatable {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long startTime = -1;

    public SpriteDrawable() {
        paint.setColor(0xFFFFFFFF);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    /** The share (0..1) of the current loop that has passed. */
    public float getFraction() {
        if (startTime < 0) {
            return 0f;
        }
        long duration = getDuration();
        return (float) ((SystemClock.uptimeMillis() - startTime) % duration) / duration;
    }

    /** How long one loop lasts, in milliseconds. */
    public abstract long getDuration();

    public abstract void drawFrame(Canvas canvas);

    @Override
    public void draw(Canvas canvas) {
        drawFrame(canvas);
    }

    @Override
    public void start() {
        if (startTime < 0) {
            startTime = SystemClock.uptimeMillis();
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        startTime = -1;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return startTime >= 0;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
