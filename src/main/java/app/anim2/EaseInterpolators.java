/*
 * Supplies a standard ease-in-out cubic Bezier interpolator through InterpolatorFactory.
 */
package app.anim2;

import android.view.animation.Interpolator;

public class EaseInterpolators {
    public static Interpolator easeInOut() {
        return InterpolatorFactory.cubic(0.42f, 0f, 0.58f, 1f);
    }
}
