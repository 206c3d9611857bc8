/*
 * View that covers everything outside a rounded rectangle with white. When radius is positive,
 * each draw opens an offscreen layer, fills it white, then clears a rounded rectangle of that
 * radius with a CLEAR transfer mode. Once the layer is merged, only the corners outside the curve
 * stay white over what lies beneath.
 */
package com.elnoren.mobile.study.home.mainpage.view.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class BannerOverlayView extends View {

    public float radius;
    public Paint paint;
    public PorterDuffXfermode xfermode;
    public RectF bounds;

    public BannerOverlayView(Context context) {
        this(context, null);
    }

    public BannerOverlayView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // The paint's own color does not matter for CLEAR, which erases whatever it covers.
        paint.setColor(0x0000);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (radius > 0) {
            if (bounds == null) {
                bounds = new RectF();
            }
            // The bounds are taken from the current canvas on every draw, so a later size change
            // is followed.
            bounds.set(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG);
            canvas.drawColor(0xffffffff);
            if (xfermode == null) {
                xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
            }
            paint.setXfermode(xfermode);
            canvas.drawRoundRect(bounds, radius, radius, paint);
            paint.setXfermode(null);
            canvas.restore();
        }
    }

    /**
     * setRadius does not invalidate the view; the new radius shows at the next draw.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

}
