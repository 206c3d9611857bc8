package app.anim2;

import android.graphics.Path;
import android.view.animation.Interpolator;

/**
 * This mirrors InterpolatorFactory but builds PathInterpolatorCompat, which samples the path with
 * PathMeasure and so carries no API 21 annotation. Every call samples a new path.
 */
public class CompatInterpolatorFactory {
    /**
     * 二次贝塞尔控制点P1，P0（0,0）起点，P2(1,1)终点
     *
     * @param controlX P1.x
     * @param controlY P1.y
     * @return 以(0,0)(1,1)为首尾的贝塞尔曲线的Interpolator
     */
    public static Interpolator quadratic(float controlX, float controlY) {
        return new PathInterpolatorCompat(controlX, controlY);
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
        return new PathInterpolatorCompat(controlX1, controlY1, controlX2, controlY2);
    }

    /***
     * 根据path创建Interpolator
     * @param path 起点(0,0) 终点(1,1) 的path
     * @return path对应的Interpolator
     */
    public static Interpolator fromPath(Path path) {
        return new PathInterpolatorCompat(path);
    }
}
