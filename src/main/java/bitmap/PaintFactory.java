package bitmap;

import android.content.Context;
import android.graphics.Paint;

/**
 * The paint the crop view darkens the area outside the crop frame with: a filled, mostly opaque
 * black (the image editor's af000000 colour).
 */
public class PaintFactory {
    private static final int SHADOW_COLOR = 0xAF000000;

    public static Paint createPaint(Context context) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(SHADOW_COLOR);
        return paint;
    }
}
