/*
 * Wraps a base timing curve so that it repeats inside each span between consecutive key fractions.
 * Each span's local progress goes through the base curve and is then scaled back into that span.
 * The factories build the instance first and then store the fractions through setFractions.
 */
package app.anim2;

import android.animation.TimeInterpolator;
import android.view.animation.Interpolator;

/**
 * 封装 Interpolator 实现多点位插值
 */
public class MultiStopInterpolator implements Interpolator {

    public TimeInterpolator baseInterpolator;
    public float[] fractions;

    /**
     * @param baseInterpolator 基础插值器 例如 {@link EaseInterpolators#easeInOut()} or {@link InterpolatorFactory#quadratic(float, float)} or {@link InterpolatorFactory#cubic(float, float, float, float)}
     * @param fractions        关键点的位置
     */
    public MultiStopInterpolator(TimeInterpolator baseInterpolator, float... fractions) {
        // The base curve is used inside every span and also for input that lies outside every
        // span.
        this.baseInterpolator = baseInterpolator;
        // The array reference itself is stored without a copy, so later writes to the caller's
        // array change the output.
        this.fractions = fractions;
    }

    public static MultiStopInterpolator ofEaseInOut(float... fractions) {
        // The varargs call receives an empty array, which the next line replaces.
        MultiStopInterpolator multiStopInterpolator = new MultiStopInterpolator(EaseInterpolators.easeInOut());
        multiStopInterpolator.setFractions(fractions);
        return multiStopInterpolator;
    }

    public static MultiStopInterpolator ofCubicBezier(
            float x1,
            float y1,
            float x2,
            float y2,
            float... fractions) {
        MultiStopInterpolator multiStopInterpolator = new MultiStopInterpolator(InterpolatorFactory.cubic(x1, y1, x2, y2));
        multiStopInterpolator.setFractions(fractions);
        return multiStopInterpolator;
    }

    public void setFractions(float... fractions) {
        this.fractions = fractions;
    }

    @Override
    public synchronized float getInterpolation(float inputFraction) {
        // With fewer than two key points no span exists, so the base curve applies to the whole
        // range.
        if (fractions.length > 1) {
            for (int i = 0; i < fractions.length - 1; i++) {
                float left = fractions[i];
                float right = fractions[i + 1];
                float dist = right - left;
                // Spans are checked in order, so an input on a shared boundary belongs to the
                // earlier span. Example with fractions {0, 0.5, 1} and easeInOut: input 0.25 gives
                // dist 0.5, local progress 0.5, base value 0.5, and a result of 0 + 0.5 * 0.5 =
                // 0.25.
                if (inputFraction >= left && inputFraction <= right) {
                    // 将区间内的进度映射到 0..1 插值, 再映射回该区间
                    return left + baseInterpolator.getInterpolation((inputFraction - left) / dist) * dist;
                }
            }
        }
        // Reached when no span contains the input, for example input 0.1 with fractions {0.2,
        // 0.8}.
        return baseInterpolator.getInterpolation(inputFraction);
    }
}
