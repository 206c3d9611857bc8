/*
 * Clips everything the ImageView draws, background included, to a rounded rectangle. draw paints a
 * white rounded rectangle into an offscreen layer. It then renders the view into a second layer
 * composited with SRC_IN, so only pixels inside that shape remain. The bounds are reset to the
 * view's size on every layout.
 */
package com.elnoren.bookshelf.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class XCRoundRectImageView extends ImageView {

    public final RectF bounds = new RectF();
    /**
     * Starts at 8 and is multiplied by density in initPaints, so the default is 8dp. setRectAdius
     * takes pixels and applies no scaling.
     */
    public float cornerRadius = 8;
    public final Paint maskPaint = new Paint();
    public final Paint fillPaint = new Paint();

    public XCRoundRectImageView(Context context) {
        super(context);
        initPaints();
    }

    public XCRoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public final void initPaints() {
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.WHITE);

        float density = getResources().getDisplayMetrics().density;
        cornerRadius *= density;
    }

    @Override
    public void draw(Canvas canvas) {
        // Two layers are saved and both are restored; the outer layer comes from bounds,
        // which stays empty until the first layout.
        canvas.saveLayer(bounds, fillPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);
        // SRC_IN keeps the view's own colours only where the white rounded shape below has
        // coverage.
        canvas.saveLayer(bounds, maskPaint, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        canvas.restore();
        canvas.restore();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth();
        int height = getHeight();
        // The rectangle is in local coordinates, starting at 0,0 rather than at the layout
        // position.
        bounds.set(0, 0, width, height);
    }

    public void setRectAdius(float adius) {
        this.cornerRadius = adius;
        invalidate();
    }
}
