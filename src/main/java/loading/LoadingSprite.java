package loading;

import android.graphics.Canvas;
import android.graphics.Rect;

import drawable.SpriteDrawable;

/** The "still loading" sprite: three dots in a row growing and shrinking one after another. */
public class LoadingSprite extends SpriteDrawable {

    private static final int DOTS = 3;

    @Override
    public long getDuration() {
        return 1200L;
    }

    @Override
    public void drawFrame(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        float cell = bounds.width() / (float) DOTS;
        float maxRadius = Math.min(cell, bounds.height()) / 2f;
        float fraction = isRunning() ? getFraction() : 0f;
        for (int i = 0; i < DOTS; i++) {
            // Each dot is a third of a loop behind the one before it.
            float phase = (fraction + 1f - i / (float) DOTS) % 1f;
            float scale = phase < 0.5f ? phase * 2f : (1f - phase) * 2f;
            canvas.drawCircle(bounds.left + cell * i + cell / 2f, bounds.exactCenterY(), maxRadius * scale, paint);
        }
    }
}
