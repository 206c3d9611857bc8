package app.anim2;

import android.graphics.Path;
import android.view.animation.Interpolator;

/***
 * 创建贝塞尔曲线 Interpolator
 */
public class InterpolatorFactory {
    /**
     * 二次贝塞尔控制点P1，P（0,0）起点，（1,1）终点
     *
     * @param controlX P1.x
     * @param controlY P1.y
     * @return 以(0,0)(1,1)为首尾的贝塞尔曲线的Interpolator
     */
    public static Interpolator quadratic(float controlX, float controlY) {
        // All three methods delegate to the platform PathInterpolator, which needs API 21.
        // CompatInterpolatorFactory offers the same methods built on PathInterpolatorCompat.
        return NativeInterpolatorFactory.quadratic(controlX, controlY);
    }

    /***
     * 使用三阶贝塞尔曲线创建Interpolator
     *
     * @param controlX1 控制点1的X坐标
     * @param controlY1 控制点1的Y坐标
     * @param controlX2 控制点2的X坐标
     * @param controlY2 控制点2的Y坐标
     * @return 以(0,0)(1,1)为首尾的贝塞尔曲线的Interpolator
     */
    public static Interpolator cubic(
            float controlX1,
            float controlY1,
            float controlX2,
            float controlY2) {
        return NativeInterpolatorFactory.cubic(controlX1, controlY1, controlX2, controlY2);
    }

    /***
     * 根据path创建Interpolator
     * @param path 起点(0,0) 终点(1,1) 的path
     * @return path对应的Interpolator
     */
    public static Interpolator fromPath(Path path) {
        // The path is expected to start at (0,0) and end at (1,1).
        return NativeInterpolatorFactory.fromPath(path);
    }
}
