/*
 * Draws an image with a thin grey outline and, when GIF mode is on, overlays a small GIF marker
 * icon near the bottom-right corner. The marker is rasterized once into a shared static bitmap
 * when the class loads. Each draw then stacks the image, the outline and that bitmap.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.ContextHelper;
import com.elnoren.mobile.R;

public class BorderImageView extends AppCompatImageView {
    public Paint borderPaint;
    public int borderWidth;
    public boolean gifMode;
    public static Bitmap gifLogBitmap;

    static {
        // Runs at class load, so the application context from ContextHelper must already be
        // available; the bitmap takes the drawable's intrinsic size.
        Drawable gifLogDrawable = ContextCompat.getDrawable(ContextHelper.getContext(),
                R.drawable.icon_gif_log);
        gifLogBitmap = Bitmap.createBitmap(gifLogDrawable.getIntrinsicWidth(),
                gifLogDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(gifLogBitmap);
        gifLogDrawable.setBounds(0, 0, canvas.getWidth(),
                canvas.getHeight());
        gifLogDrawable.draw(canvas);
    }

    public BorderImageView(Context context) {
        this(context, null);
    }

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public final void initPaint() {
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.parseColor("#d9d9d9"));
        borderPaint.setStrokeWidth(1);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderWidth = 1;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rectangle is inset by borderWidth; for a 100 by 80 view with width 1 it spans 1,1 to
        // 99,79.
        int left = borderWidth;
        int top = borderWidth;
        int right = getWidth() - borderWidth;
        int bottom = getHeight() - borderWidth;
        canvas.drawRect(left, top, right, bottom, borderPaint);
        // The marker's right and bottom edges sit 4 dp inside the view's right and bottom edges.
        if (gifMode && gifLogBitmap != null) {
            canvas.drawBitmap(gifLogBitmap, getWidth() - gifLogBitmap.getWidth() -
                            DimensionUtils.dpToPx(getContext(), 4),
                    getHeight() - gifLogBitmap.getHeight() - DimensionUtils.dpToPx(getContext(), 4),
                    borderPaint);
        }
    }

    /**
     * Only stores the flag; the marker shows or hides on the next draw.
     */
    public void setGif(boolean gif) {
        this.gifMode = gif;
    }
}
