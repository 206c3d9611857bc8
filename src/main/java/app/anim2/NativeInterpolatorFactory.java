/*
 * Builds platform PathInterpolator instances from quadratic or cubic control points, or from a
 * path. The path runs from (0,0) to (1,1).
 */
package app.anim2;

import android.annotation.TargetApi;
import android.graphics.Path;
import android.os.Build;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

public class NativeInterpolatorFactory {
    /**
     * The annotation only affects lint and adds no runtime check. Callers must already run on API
     * level 21 or later, where PathInterpolator exists.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Interpolator quadratic(float controlX,float controlY) {
        return new PathInterpolator(controlX,controlY);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Interpolator cubic(
        float controlX1,
        float controlY1,
        float controlX2,
        float controlY2
    ) {
        return new PathInterpolator(controlX1, controlY1, controlX2, controlY2);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Interpolator fromPath(Path path) {
        return new PathInterpolator(path);
    }
}
