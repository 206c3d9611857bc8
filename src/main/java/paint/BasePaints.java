/*
 * Holds a stroke Paint and a fill Paint that subclasses create in initPaints.
 */
package paint;

import android.content.Context;
import android.graphics.Paint;

public abstract class BasePaints {

    public Paint strokePaint;

    public Paint fillPaint;

    public BasePaints(Context context) {
        // Runs before any subclass field initializers or constructor body.
        initPaints(context);
    }

    public abstract void initPaints(Context context);

    public int toAlpha(int alpha) {
        // Percent to 0-255, rounded down: 50 gives 127.
        return (int) Math.floor(alpha * 255 * 1.0f / 100);
    }

    public Paint getStrokePaint() {
        return strokePaint;
    }

    public Paint getFillPaint() {
        return fillPaint;
    }
}
