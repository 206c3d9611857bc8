/*
 * Draws a circular progress indicator: a half-transparent black disc, a white arc that grows
 * clockwise from the top, and in the centre either a percentage or a pause bitmap. Size, radius,
 * arc bounds and all paints are computed in onSizeChanged, which has to run before onDraw can use
 * them. The setters only store state and invalidate. setProgress keeps the raw value and a
 * separate clamped display value, and that display value drives both the arc and the text.
 */
package com.elnoren.bookshelf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.elnoren.android.util.DimensionUtils;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ViewBookShelfProgressBar extends ProgressBar {

    public Context context;
    public Paint backgroundPaint;
    public Paint arcPaint;
    public int size;
    public int radius;
    public RectF arcBounds;
    public int strokeWidth;
    public Bitmap pauseIcon;
    public Paint textPaint;
    public Rect textBounds = new Rect();
    public float progress;
    public float displayProgress;
    public boolean loading;
    public boolean useDecimal;
    /**
     * Size in sp, converted to pixels each time it is applied to textPaint.
     */
    public int textSize = 6;

    public ViewBookShelfProgressBar(Context context) {
        super(context);
        initView(context);
    }

    public ViewBookShelfProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(Context context) {
        this.context = context;
        setBackgroundColor(Color.TRANSPARENT);
        pauseIcon = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.ic_book_shlef_progress_pause);
    }

    public final void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        // Alpha 128 of 255 gives roughly half-opaque black.
        backgroundPaint.setARGB(128, 0, 0, 0);
        backgroundPaint.setStyle(Paint.Style.FILL);

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        // textSize is in sp and is converted to px once here; setTextSize also updates this paint.
        textPaint.setTextSize(DimensionUtils.spToPx(context, textSize));
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isUseDecimal() {
        return useDecimal;
    }

    @Override
    public int getProgress() {
        // Returns the raw stored value truncated toward zero, unclamped, so it can differ from
        // what is drawn.
        return (int) progress;
    }

    public int getTextSize() {
        return textSize;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        // Everything is drawn in a size-by-size square at the top-left, so a non-square view is
        // not centred on its longer side.
        canvas.drawCircle(size / 2, size / 2, radius, backgroundPaint);
        // 3.6 degrees per percent, starting at -90 (twelve o'clock). For example, 25 sweeps 90
        // degrees to three o'clock.
        canvas.drawArc(arcBounds, -90, displayProgress * 3.6f, false, arcPaint);

        if (!isLoading()) {
            canvas.drawBitmap(pauseIcon, (size - pauseIcon.getWidth()) / 2, (size - pauseIcon.getHeight()) / 2, null);
        } else {
            String textToDraw;
            if (useDecimal) {
                // Float concatenation always shows a decimal part, e.g. 42 becomes "42.0%".
                textToDraw = (displayProgress) + "%";
            } else {
                textToDraw = (int) (displayProgress) + "%";
            }
            textPaint.getTextBounds(textToDraw, 0, textToDraw.length(), textBounds);
            // Centred using the ink bounds: x is shifted by half the text width, and the baseline
            // is lowered by half the text height.
            canvas.drawText(textToDraw, (size - textBounds.width()) / 2, (size + textBounds.height()) / 2, textPaint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int minSize = Math.min(w, h);
        if (minSize <= 0) {
            // A zero or negative dimension falls back to a 40dp square.
            size = (int) DimensionUtils.dpToPx(context, 40);
        } else {
            size = minSize;
        }

        // 尺寸取偶数
        if (size % 2 != 0) {
            // With an even size, size / 2 is exact and the disc centre matches the centre of
            // arcBounds; for 41 the arc centre would be 20.5 but the disc's 20.
            size--;
        }

        strokeWidth = (int) DimensionUtils.dpToPx(context, 1);
        // For size 80 with a 2px stroke, radius is 38 and arcBounds is 2..78, so the arc traces
        // the disc's edge.
        radius = size / 2 - strokeWidth;
        arcBounds = new RectF(strokeWidth, strokeWidth, size - strokeWidth, size - strokeWidth);
        // Paints are rebuilt on every size change, picking up the new stroke width and the current
        // textSize.
        initPaints();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        if (useDecimal) {
            displayProgress = progress;
        } else {
            // Without decimals the value is truncated first, so 99.9 shows 99. Clamping to 0..100
            // happens either way.
            displayProgress = (int) progress;
        }
        if (displayProgress < 0) {
            displayProgress = 0;
        } else if (displayProgress > 100) {
            displayProgress = 100;
        }
        invalidate();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        // textPaint is null until the first size change; initPaints then reads the stored value.
        if (textPaint != null) {
            textPaint.setTextSize(DimensionUtils.spToPx(context, textSize));
        }
        invalidate();
    }

    public void setUseDecimal(boolean useDecimal) {
        // displayProgress is not recomputed here, so the new mode shows only from the next
        // setProgress.
        this.useDecimal = useDecimal;
        invalidate();
    }
}
