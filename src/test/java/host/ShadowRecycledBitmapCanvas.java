package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowNativeCanvas;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's canvas (native graphics) as a device's: drawing a recycled bitmap with a matrix throws "Canvas: trying to
 * use a recycled bitmap", as a device's canvas does, where the host's native code would crash the whole run. Everything
 * else is Robolectric's own native canvas.
 */
@Implements(value = Canvas.class, minSdk = 26, shadowPicker = ShadowRecycledBitmapCanvas.Picker.class,
        isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class ShadowRecycledBitmapCanvas extends ShadowNativeCanvas {
    @RealObject
    private Canvas canvas;

    @Implementation
    protected void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
        if (bitmap.isRecycled()) {
            throw new RuntimeException("Canvas: trying to use a recycled bitmap " + bitmap);
        }
        reflector(CanvasReflector.class, canvas).drawBitmap(bitmap, matrix, paint);
    }

    @ForType(Canvas.class)
    interface CanvasReflector {
        @Direct
        void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint);
    }

    /** Under native graphics; Robolectric's legacy canvas otherwise, as its own picker does. */
    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowLegacyCanvas.class, ShadowRecycledBitmapCanvas.class);
        }
    }
}
