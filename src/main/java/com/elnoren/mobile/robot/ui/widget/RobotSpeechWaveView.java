/*
 * Draws a row of vertical bars whose heights show a rolling history of integer levels. setValue
 * clamps a level into [minValue, maxValue] and shifts it into index 0 of values, dropping the
 * oldest one. onDraw turns each stored level into a bar height through getLineHeight. values is
 * created only in the first onDraw and is sized from the content width, so setValue calls made
 * before then are ignored.
 */
package com.elnoren.mobile.robot.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;

public class RobotSpeechWaveView extends View {

    public static final int DEFAULT_LINE_WIDTH = 4;//px
    public static final int DEFAULT_LINE_SPACE = 10;//px
    public static final int DEFAULT_LINE_MIN_HEIGHT = 16;//px

    public int defaultWidth;//px
    public int defaultHeight;//px

    /**
     * Newest level is at index 0; the array stays null until the first onDraw.
     */
    public int[] values;

    public int lineWidth;
    public int lineSpace;
    /**
     * onDraw may lower this when it does not fit the content height, and the lowered value is
     * kept.
     */
    public int lineMinHeight;
    /**
     * 0 puts index 0 at the left edge; any other value mirrors the row so index 0 is rightmost.
     */
    public int waveOrientation;

    public Paint linePaint;
    public int minValue = 0;
    public int maxValue = 30;

    public RobotSpeechWaveView(Context context) {
        this(context, null);
    }

    public RobotSpeechWaveView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RobotSpeechWaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    public final void initAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RobotSpeechWaveView);
        int lineColor = typedArray.getColor(R.styleable.RobotSpeechWaveView_lineColor, Color.parseColor("#4b4f57"));
        lineWidth = typedArray.getDimensionPixelSize(R.styleable.RobotSpeechWaveView_lineWidth, DEFAULT_LINE_WIDTH);
        // A zero or negative size falls back to the default, so the slot count in onDraw never
        // divides by zero.
        lineWidth = lineWidth <= 0 ? DEFAULT_LINE_WIDTH : lineWidth;
        lineSpace = typedArray.getDimensionPixelSize(R.styleable.RobotSpeechWaveView_lineSpace, DEFAULT_LINE_SPACE);
        lineSpace = lineSpace <= 0 ? DEFAULT_LINE_SPACE : lineSpace;
        lineMinHeight = typedArray.getDimensionPixelSize(R.styleable.RobotSpeechWaveView_lineMinHeight, DEFAULT_LINE_MIN_HEIGHT);
        lineMinHeight = lineMinHeight <= 0 ? DEFAULT_LINE_MIN_HEIGHT : lineMinHeight;
        waveOrientation = typedArray.getInt(R.styleable.RobotSpeechWaveView_waveOrientation, 0);
        typedArray.recycle();

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(lineColor);

        defaultWidth = (int) DimensionUtils.dpToPx(getContext(), 128.0F);
        defaultHeight = (int) DimensionUtils.dpToPx(getContext(), 28.0F);
    }

    /**
     * Maps a level linearly onto the range from lineMinHeight to the content height. Example:
     * height 28, no padding, lineMinHeight 16, range 0..30 and value 15 give 16 + (int)(12 * 0.5)
     * = 22.
     */
    public final int getLineHeight(int value, int paddingVertical) {
        if (value <= minValue) {
            return lineMinHeight;
        }

        if (value >= maxValue) {
            return getHeight() - paddingVertical;
        }

        return lineMinHeight + (int) ((getHeight() - paddingVertical - lineMinHeight) * ((value - minValue) / (float) (maxValue - minValue)));
    }

    /**
     * 设置值范围
     *
     * @param minValue 最小值
     * @param maxValue 最大值
     */
    public void setValueRange(int minValue, int maxValue) {
        if (minValue < 0 || maxValue < 0) {
            throw new IllegalArgumentException("minValue and maxValue must be >= 0");
        }
        if (minValue >= maxValue) {
            throw new IllegalArgumentException("minValue must be less than maxValue");
        }
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        int horizontalPadding = paddingLeft + paddingRight;
        int verticalPadding = paddingTop + paddingBottom;
        // The array is sized once from the first laid-out width: content width 140 with lineWidth
        // 4 and lineSpace 10 gives 140 / 14 = 10 bars. A view narrower than one step gets an empty
        // array and draws nothing.
        if (values == null) {
            values = new int[(getWidth() - horizontalPadding) / (lineWidth + lineSpace)];
        }

        // Without this, every bar would fill the area; content height 14 with lineMinHeight 16
        // shrinks it to 14 / 7 = 2.
        if (lineMinHeight >= getHeight() - verticalPadding) {
            lineMinHeight = (getHeight() - verticalPadding) / 7;
        }
        if (waveOrientation == 0) {
            for (int i = 0; i < values.length; i++) {
                int lineHeight = getLineHeight(values[i], verticalPadding);
                // Bar i comes after i+1 gaps and i bar widths and is stroked at its center; with
                // no padding, gap 10 and width 4 this gives x = 12, 26, 40.
                int startX = paddingLeft + lineSpace * (1 + i) + lineWidth * i + lineWidth / 2;
                // Centers the bar vertically: with height 28 and lineHeight 22 it spans y = 3 to
                // 25.
                int startY = paddingTop + (getHeight() - verticalPadding - lineHeight) / 2;
                int stopX = startX;
                int stopY = lineHeight + (paddingTop + (getHeight() - verticalPadding - lineHeight) / 2);
                canvas.drawLine(startX, startY, stopX, stopY, linePaint);
            }
        } else {
            for (int i = values.length - 1; i >= 0; i--) {
                int lineHeight = getLineHeight(values[i], verticalPadding);
                // Index length-1 takes the first slot and index 0 the last, so the newest level
                // appears at the right.
                int startX = paddingLeft + lineSpace * (values.length - i) + lineWidth * (values.length - i - 1) + lineWidth / 2;
                int startY = paddingTop + (getHeight() - verticalPadding - lineHeight) / 2;
                int stopX = startX;
                int stopY = lineHeight + (paddingTop + (getHeight() - verticalPadding - lineHeight) / 2);
                canvas.drawLine(startX, startY, stopX, stopY, linePaint);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // An AT_MOST axis takes the 128dp by 28dp default even if the parent offers less. The
        // other axis takes its spec size, and View's own measuring handles the case where neither
        // axis is AT_MOST.
        if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(defaultWidth, defaultHeight);
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(defaultWidth, heightSpecSize);
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSpecSize, defaultHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setValue(int value) {
        if (values == null) {
            return;
        }
        if (value < minValue) {
            value = minValue;
        }
        if (value > maxValue) {
            value = maxValue;
        }
        setValueInternal(value);
        postInvalidate();
    }

    /**
     * Shifts each entry one place toward the end, dropping the last, then writes the new level at
     * index 0. For an empty array i starts at -1, so nothing is written.
     */
    private void setValueInternal(int value) {
        int i = values.length - 1;
        while (i > 0) {
            values[i] = values[i - 1];
            i--;
        }
        if (i == 0) {
            values[i] = value;
        }
    }
}
