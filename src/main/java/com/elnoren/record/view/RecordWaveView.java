/*
 * A scrolling bar graph of recording amplitude. addAmplitude groups incoming samples four at a
 * time and keeps each group's peak. It subtracts an adaptive noise floor, peakThreshold, and
 * appends the result as one bar, raising maxAmplitude when larger bars arrive. onDraw pads the
 * list on the left with zero bars to fill the width, then draws either the newest visibleCount
 * bars or, while scrolling, a window shifted by scrollOffset, centered or bottom-aligned by mode.
 * Visibility changes restore the noise floor and clear the timing history.
 */
package com.elnoren.record.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.elnoren.android.util.DimensionUtils;
import com.gartetor.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RecordWaveView extends View {
    public static final int MODE_CENTER = 0;
    public static final int MODE_BOTTOM = 1;
    public int lineColor;
    public Paint paint;

    public List<Integer> amplitudes;
    public int strokeWidth;
    public int barSpacing;
    public int minBarHeight;

    /**
     * Divisor for bar heights; it starts at 22 and only grows, as emitted bars exceed it.
     */
    public int maxAmplitude;
    /**
     * Number of bars that fit across the width, recomputed on every draw.
     */
    public int visibleCount;
    public boolean scrolling;
    public float scale;
    public Integer mode;

    /**
     * Noise floor subtracted from each group peak; it starts at 14, can only be lowered by
     * addAmplitude, and is restored by resetState.
     */
    public double peakThreshold;
    /**
     * Largest sample seen in the current group of four.
     */
    public double peakValue;

    /**
     * Pixel shift of the drawn window while scrolling is set; it is split into whole bars plus a
     * remainder.
     */
    public int scrollOffset;
    /**
     * Set when the scroll position had to be clamped to the list bounds.
     */
    public boolean outOfRange;
    /**
     * Cycles 1, 2, 3, 0, so every fourth call emits a bar.
     */
    public int sampleCounter;

    /**
     * Times of the last five emitted bars, used to decide whether the noise floor may be lowered.
     */
    public LinkedList<Long> sampleTimes;

    public RecordWaveView(Context context) {
        this(context, null);
    }

    public RecordWaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        lineColor = Color.GREEN;
        strokeWidth = 10;
        barSpacing = 30;
        minBarHeight = 10;
        maxAmplitude = 22;
        scale = 1;
        peakThreshold = 14;
        peakValue = 0;
        scrollOffset = 0;
        outOfRange = false;
        sampleCounter = 0;
        sampleTimes = new LinkedList<>();

        // initPaint replaces the color and pixel sizes set above with a resource color and
        // dp-based sizes, and sets mode to centered.
        initPaint();
    }

    public final void initPaint() {
        mode = MODE_CENTER;
        lineColor = getContext().getResources().getColor(R.color.normal_gray);
        strokeWidth = (int) DimensionUtils.dpToPx(getContext(), 1.0f);
        barSpacing = (int) DimensionUtils.dpToPx(getContext(), 1.5f);
        minBarHeight = (int) DimensionUtils.dpToPx(getContext(), 2.0f);

        paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setColor(lineColor);
    }

    public void addAmplitude(double amp) {
        if (amp > 1) {
            double n = 2 + amp;
            // Lowers the floor to amp + 2 only once five bars exist and the oldest was emitted
            // under 2000 ms ago. Example: a sample of 9 after that point drops the floor from 14
            // to 11.
            if (n < peakThreshold && sampleTimes.size() > 4 && (SystemClock.uptimeMillis() - sampleTimes.getFirst() < 2000)) {
                peakThreshold = n;
            }
        }
        if (amplitudes == null) {
            amplitudes = new ArrayList<>();
        }

        sampleCounter++;
        if (sampleCounter >  3) {
            sampleCounter = 0;
        }
        if (amp > peakValue) {
            peakValue = amp;
        }

        if (sampleCounter == 0) {
            double max = peakValue;
            peakValue = 0;
            // Example: group peaks 3, 20, 17, 9 with floor 14 give 6. A peak of 15 gives 1, which
            // gets random jitter under 3 added so quiet periods still move. Negative results
            // become 0.
            amp = max - peakThreshold;
            amp = amp > 1 ? amp : amp + (Math.random() * 3);
            if (amp < 0) {
                amp = 0;
            }
            int n = (int) amp;
            // Example: a bar of 26 raises maxAmplitude from 22 to 24.
            if (maxAmplitude < n - 2) {
                maxAmplitude = n - 2;
            }
            amplitudes.add(n);

            sampleTimes.add(SystemClock.uptimeMillis());
            if (sampleTimes.size() > 5) {
                // Keeps only the five most recent times by dropping the oldest.
                sampleTimes.remove();
            }
            postInvalidate();
        }
    }

    public void clearAmplitudes() {
        if (amplitudes == null) {
            return;
        }
        amplitudes.clear();
    }

    public final void resetState() {
        sampleTimes.clear();
        peakThreshold = 14;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Example: width 300 px with stroke 3 and spacing 4 fits 42 bars.
        visibleCount = getWidth() / (barSpacing + strokeWidth);

        if (amplitudes == null) {
            amplitudes = new ArrayList<>();
        }
        int size = amplitudes.size();
        if (size < visibleCount) {
            // Inserts zero bars at the front so new data starts from the right edge; the padding
            // stays in the list.
            for (int i = 0; i < (visibleCount - size); i++) {
                amplitudes.add(0, 0);
            }
        }

        if (amplitudes != null) {
            int startPosition;
            int offset;
            if (scrolling && scrollOffset != 0) {
                // Java integer division truncates toward zero. Example: size 100, 42 visible, step
                // 7, scrollOffset -30 give start 58 - 4 = 54 and a pixel offset of -2.
                startPosition =  (amplitudes.size() > visibleCount) ? (amplitudes.size() - visibleCount) : 0;
                startPosition += (scrollOffset / (strokeWidth + barSpacing));
                offset = scrollOffset % (strokeWidth + barSpacing);
                // Clamps the start into the list and flags outOfRange, dropping the sub-bar offset
                // whenever it clamps.
                if (startPosition >= 0) {
                    if (startPosition >= amplitudes.size()) {
                        startPosition = amplitudes.size() - 1;
                        outOfRange = true;
                        offset = 0;
                    } else {
                        outOfRange = false;
                    }
                } else {
                    startPosition = 0;
                    outOfRange = true;
                    offset = 0;
                }
            } else {
                // Outside scrolling, at most one oldest bar is dropped per draw once the list
                // exceeds ten screens.
                if (amplitudes.size() > visibleCount * 10) {
                    amplitudes.remove(0);
                }
                startPosition = (amplitudes.size() > visibleCount) ? (amplitudes.size() - visibleCount) : 0;
                offset = 0;
            }

            for (int i = startPosition; i < amplitudes.size(); i++) {
                float scaleAmplitude = amplitudes.get(i) * scale;
                float amplitudeRatio = scaleAmplitude / maxAmplitude;
                // Example: amplitude 11 with scale 1, maxAmplitude 22, height 40 and minimum 6
                // gives 0.5 × 34 + 6 = 23 px.
                int rectHeight = (int) (amplitudeRatio * (getHeight() - minBarHeight) + minBarHeight);
                int startX;
                int startY;
                int stopX;
                int stopY;
                switch (mode) {
                    case MODE_CENTER:
                        // Each bar sits half a stroke in from the left of its slot, one step per
                        // index, shifted left by the scroll remainder.
                        startX = strokeWidth / 2 + (i - startPosition) * (barSpacing + strokeWidth) - offset;
                        // Centers the bar vertically: with height 40 and a 23 px bar it runs from
                        // y 8 to 31.
                        startY = (getHeight() - rectHeight) / 2;
                        stopX = strokeWidth / 2 + (i - startPosition) * (barSpacing + strokeWidth) - offset;
                        stopY = (getHeight() - rectHeight) / 2 + rectHeight;
                        canvas.drawLine(startX, startY, stopX, stopY, paint);
                        break;
                    case MODE_BOTTOM:
                        startX = strokeWidth / 2 + (i - startPosition) * (barSpacing + strokeWidth) - offset;
                        // Bottom mode anchors each bar at the bottom edge.
                        startY = getHeight() - rectHeight;
                        stopX =  strokeWidth / 2 + (i - startPosition) * (barSpacing + strokeWidth) - offset;
                        stopY = getHeight();
                        canvas.drawLine(startX, startY, stopX, stopY, paint);
                        break;
                }
            }
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Leaving or returning to the screen restarts noise-floor adaptation from 14.
        resetState();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        resetState();
    }
}
