/*
 * Draws a horizontal slider with seven ticks for choosing a text zoom level and reports the chosen
 * level to a listener. When the size changes, the track and step widths are derived from the view
 * width minus the thumb bitmap width. Touch events move the thumb freely while dragging and snap
 * it to the nearest tick on release, and getTextZoomLevel maps the snapped thumb position back to
 * an entry of FontUtil.FONT_LEVELS. A level set before layout is kept in pendingZoomLevel and
 * applied again once the view has a size, because the step width is zero until then.
 */
package com.elnoren.reader.epub.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.elnoren.reader.R;
import com.elnoren.reader.util.FontUtil;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 控制文本的显示大小
 */
@NBSInstrumented
public class TextZoomLevelView extends View {
    public static final int DEFAULT_HEIGHT_DP = 24;
    public static final int STEP_COUNT = 6;
    public Bitmap thumbBitmap;
    public float thumbWidth, thumbHeight;
    public float minThumbX, thumbX;
    public float centerY;
    public float trackWidth;
    public float viewHeight;
    public float stepWidth;
    public int thumbBgColor;

    public OnTextZoomLevelChangeListener changeListener;
    // -4 表示尚未设置字体等级
    public int pendingZoomLevel = -4;

    public TextZoomLevelView(Context context) {
        this(context, null);
    }

    public TextZoomLevelView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the thumb bitmap and its size are loaded before the first
     * measure or size change, both of which read thumbBitmap.
     */
    public TextZoomLevelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initThumbBitmap();
    }

    /**
     * 初始化滑块图片
     */
    public final void initThumbBitmap() {
        thumbBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.mipmap.lib_reader_white_thumb);
        // The thumb size is the pixel size of the decoded bitmap, with no density scaling applied
        // here.
        thumbWidth = thumbBitmap.getWidth();
        thumbHeight = thumbBitmap.getHeight();
        // thumbX is the left edge of the thumb bitmap, not its centre; snapped positions run from
        // 0 to trackWidth.
        thumbX = 0;
        // minThumbX is half the thumb width: a touch at or left of it puts the thumb at 0, and
        // tick i is drawn at minThumbX plus i steps so that it lines up with the thumb centre.
        minThumbX = thumbWidth / 2;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTrack(canvas);
        drawTicks(canvas);
        drawThumb(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredHeight = heightMeasureSpec;

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        // Only AT_MOST and UNSPECIFIED heights are replaced by a fixed 24dp EXACTLY spec, for
        // example 48px at density 2; an EXACTLY height from the parent is passed through
        // unchanged.
        if (heightSpecMode == MeasureSpec.AT_MOST || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            int specSizeInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_HEIGHT_DP, getContext().getResources().getDisplayMetrics());
            measuredHeight = MeasureSpec.makeMeasureSpec(specSizeInPx, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, measuredHeight);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewHeight = h;
        // The track is one thumb width shorter than the view, so the bitmap drawn at thumbX =
        // trackWidth still fits; for example, w = 700 with a 40px thumb gives trackWidth 660 and
        // stepWidth 110.
        trackWidth = w - thumbBitmap.getWidth();
        stepWidth = trackWidth / STEP_COUNT;
        centerY = viewHeight / 2;

        // A setTextZoomLevel call before the first layout computes thumbX with stepWidth 0, so the
        // pending level is applied again here with the real step width.
        if (pendingZoomLevel != -4) {
            setAccuracyThumbPosition(pendingZoomLevel);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() & event.getActionMasked();
        // While the finger is down the thumb follows it without snapping; on UP or CANCEL it is
        // snapped to a tick and the listener receives the level. Returning true keeps the later
        // events of the gesture coming to this view.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                clampThumbX(event.getX());
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                clampThumbX(event.getX());
                // The snap starts from the raw touch x, not from the clamped thumbX, and the
                // listener is called on every release even when the level is unchanged.
                moveThumbTo(event.getX());
                invalidate();
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * Keeps the dragged thumb within 0..trackWidth; any x at or below half a thumb width becomes
     * 0.
     */
    public final void clampThumbX(float x) {
        if (x <= minThumbX) {
            thumbX = 0;
        } else if (x >= trackWidth) {
            thumbX = trackWidth;
        } else {
            thumbX = x;
        }
    }

    /**
     * 移动滑块到指定位置，计算出新的文本大小
     */
    public final void moveThumbTo(float x) {
        // The level passed to the listener is read back from the new thumbX through
        // getTextZoomLevel; a null listener means no notification.
        x = snapX(x);
        this.thumbX = x;
        if (this.changeListener != null) {
            changeListener.onTextZoomLevelChanged(getTextZoomLevel());
        }
    }


    /**
     * 获取文本大小等级
     */
    public int getTextZoomLevel() {
        // Floats are compared exactly, which matches because snapX and setAccuracyThumbPosition
        // assign the same i * stepWidth products. A thumbX that is not on a tick, for example
        // during a drag, yields FONT_LEVELS[2].
        int level = FontUtil.FONT_LEVELS[2];
        for (int i = 0; i < FontUtil.FONT_LEVELS.length; i++) {
            if (this.thumbX == (i * stepWidth)) {
                level = FontUtil.FONT_LEVELS[i];
                break;
            }
        }
        return level;
    }

    /**
     * 纠正位置
     *
     * @param x 计算的滑块位置
     * @return 滑块纠正之后的精确位置
     */
    public final float snapX(float x) {
        // Rounds x to the nearest multiple of stepWidth between 0 and 6 steps, with an exact half
        // step rounding down: with stepWidth 110, x = 165 gives 110 and x = 166 gives 220.
        // Negative x gives 0, and anything past six steps gives 6 * stepWidth, which equals
        // trackWidth.
        if ((x >= 0 && x <= stepWidth / 2) || (x < 0)) {
            return 0;
        } else if (x > stepWidth / 2 && x <= stepWidth) {
            return stepWidth;
        } else if (x > stepWidth && x <= 1.5 * stepWidth) {
            return stepWidth;
        } else if (x > 1.5 * stepWidth && x <= 2 * stepWidth) {
            return 2 * stepWidth;
        } else if (x > 2 * stepWidth && x <= 2.5 * stepWidth) {
            return 2 * stepWidth;
        } else if (x > 2.5 * stepWidth && x <= 3 * stepWidth) {
            return 3 * stepWidth;
        } else if (x > 3 * stepWidth && x <= 3.5 * stepWidth) {
            return 3 * stepWidth;
        } else if (x > 3.5 * stepWidth && x <= 4 * stepWidth) {
            return 4 * stepWidth;
        } else if (x > 4 * stepWidth && x <= 4.5 * stepWidth) {
            return 4 * stepWidth;
        } else if (x > 4.5 * stepWidth && x <= 5 * stepWidth) {
            return 5 * stepWidth;
        } else if (x > 5 * stepWidth && x <= 5.5 * stepWidth) {
            return 5 * stepWidth;
        } else if (x > 5.5 * stepWidth && x <= 6 * stepWidth) {
            return 6 * stepWidth;
        } else if ((x > 6 * stepWidth) || (x >= trackWidth)) {
            return 6 * stepWidth;
        }

        return x;
    }

    /**
     * 绘制轨道
     */
    public final void drawTrack(Canvas canvas) {
        Paint paint = createPaint();
        // thumbBgColor stays 0, which is fully transparent, until setThumbBgColor is called, so
        // the track and ticks cannot be seen before then.
        paint.setColor(this.thumbBgColor);
        // The 2px track runs from the thumb centre at position 0 to the thumb centre at
        // trackWidth.
        RectF rectF = new RectF((thumbWidth / 2), this.centerY - 1, trackWidth + (thumbWidth / 2), this.centerY + 1);
        canvas.drawRect(rectF, paint);
    }

    /**
     * 绘制轨道刻度
     */
    public final void drawTicks(Canvas canvas) {
        Paint paint = createPaint();
        paint.setColor(this.thumbBgColor);
        paint.setStrokeWidth(3);
        float top = centerY - 4;
        float bottom = centerY + 4;
        // STEP_COUNT steps give STEP_COUNT + 1 ticks, each 8px tall, one under each snap position.
        for (int i = 0; i <= STEP_COUNT; i++) {
            canvas.drawLine(minThumbX + (i * stepWidth), top, minThumbX + (i * stepWidth), bottom, paint);
        }
    }

    /**
     * 绘制滑块
     */
    public final void drawThumb(Canvas canvas) {
        Paint paint = createPaint();
        // Centres the bitmap vertically in the view.
        float top = (viewHeight - thumbHeight) / 2;
        canvas.drawBitmap(thumbBitmap, this.thumbX, top, paint);
    }

    /**
     * 设置精确的文本大小滑块位置
     */
    private void setAccuracyThumbPosition(int textZoomLevel) {
        // A level not found in FONT_LEVELS leaves thumbX where it was; the loop has no break, so
        // if a level appears more than once the last index wins.
        for (int i = 0; i < FontUtil.FONT_LEVELS.length; i++) {
            if (textZoomLevel == FontUtil.FONT_LEVELS[i]) {
                this.thumbX = i * stepWidth;
            }
        }
        invalidate();
    }

    /**
     * 设置字体大小
     */
    public void setTextZoomLevel(int textZoomLevel) {
        // Stored so that onSizeChanged can apply it again once stepWidth is known.
        pendingZoomLevel = textZoomLevel;
        setAccuracyThumbPosition(textZoomLevel);
    }

    public final Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.FILL);
        // This default colour is replaced by thumbBgColor for the track and ticks.
        paint.setColor(getResources().getColor(R.color.lib_reader_thumb_white_color));
        paint.setDither(true);
        return paint;
    }

    /**
     * 设置字体大小改变监听
     */
    public void setOnTextZoomLevelChangeListener(OnTextZoomLevelChangeListener textZoomLevelChangeListener) {
        this.changeListener = textZoomLevelChangeListener;
    }

    /**
     * 设置滑块
     */
    public void setThumbBitmap(Bitmap bitmap) {
        // Only the bitmap is replaced: thumbWidth, thumbHeight and minThumbX keep the values taken
        // from the resource bitmap, while the next onSizeChanged uses the new bitmap's width for
        // trackWidth.
        this.thumbBitmap = bitmap;
    }

    public void setThumbBgColor(int color) {
        thumbBgColor = color;
        invalidate();
    }

    public interface OnTextZoomLevelChangeListener {
        void onTextZoomLevelChanged(int zoomLevel);
    }
}
