package app.anim2;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.Interpolator;

/**
 * 使用 Path 创建 Interpolator
 */
public class PathInterpolatorCompat implements Interpolator {

    /**
     * 沿 path 长度抽样的步长
     */
    public static final float STEP_LENGTH = 0.002f;

    /**
     * xValues and yValues are parallel arrays: index i is the i-th sample along the path. The
     * binary search assumes xValues never decreases.
     */
    public final float[] xValues;

    public final float[] yValues;

    /**
     * 使用Path创建 Interpolator, 需要使用控制点使path的x轴点的坐标不能重复, 否则无法计算当前x坐标对应的y坐标
     *
     * @param path path
     */
    public PathInterpolatorCompat(Path path) {
        // 计算path的长度
        PathMeasure pathMeasure = new PathMeasure(path, false);
        float length = pathMeasure.getLength();
        // A straight line from (0,0) to (1,1) has length ≈ 1.4142. That gives 1.4142 / 0.002 =
        // 707.1, truncated to 707, plus 1 for the end point: 708 samples.
        int numPoints = (int) (length / STEP_LENGTH) + 1;

        // 抽样, 沿着path的轨迹均匀取点, 用点的x,y坐标构建坐标映射表, 用于插值计算
        xValues = new float[numPoints];
        yValues = new float[numPoints];
        float[] position = new float[2];
        for (int i = 0; i < numPoints; ++i) {
            // Distances run evenly from 0 to length inclusive, so the first sample is the path's
            // start and the last is its end. With 708 samples, each step is ≈ 0.0020003.
            float distance = (i * length) / (numPoints - 1);
            // Only the position is needed, so no tangent array is passed.
            pathMeasure.getPosTan(distance, position, null);
            xValues[i] = position[0];
            yValues[i] = position[1];
        }
    }

    /**
     * 根据三阶贝塞尔曲线的两个控制点创建 Interpolator
     *
     * @param controlX1 控制点1的x坐标
     * @param controlY1 控制点1的y坐标
     * @param controlX2 控制点2的x坐标
     * @param controlY2 控制点2的y坐标
     */
    public PathInterpolatorCompat(float controlX1, float controlY1, float controlX2, float controlY2) {
        // Each instance samples its own path, so repeated construction repeats the sampling.
        this(cubicPath(controlX1, controlY1, controlX2, controlY2));
    }

    /**
     * 根据二阶贝塞尔曲线的一个控制点创建 Interpolator
     *
     * @param controlX 贝塞尔曲线控制点 P1 的 x 坐标
     * @param controlY 贝塞尔曲线控制点 P1 的 y 坐标
     */
    public PathInterpolatorCompat(float controlX, float controlY) {
        this(quadPath(controlX, controlY));
    }

    // 三阶贝塞尔曲线, 起点(0,0) 控制点(controlX1,controlY1),(controlX2,controlY2) 终点(1,1)
    public static Path cubicPath(float controlX1, float controlY1, float controlX2, float controlY2) {
        Path path = new Path();
        path.moveTo(0, 0);
        path.cubicTo(controlX1, controlY1, controlX2, controlY2, 1, 1);
        return path;
    }

    // 二阶贝塞尔曲线, 起点(0,0) 控制点(controlX,controlY) 终点(1,1)
    public static Path quadPath(float controlX, float controlY) {
        Path path = new Path();
        path.moveTo(0, 0);
        path.quadTo(controlX, controlY, 1, 1);
        return path;
    }

    /**
     * 返回给定时间插值的插值器的值。时间参数的取值范围为0到1，
     * 表示动画的持续时间百分比，输出值可以小于0或大于1。
     *
     * @param input 0 到 1 的动画完成度，数字代表动画进度，0 是开始, 0.5 是中间, 1 是结束
     * @return 插值点，返回值可以大于 1 或小于 0，比如 OvershootInterpolator 允许先回弹再弹回目标位置，回弹过程经过的
     * 点小于 0 或大于 1
     */
    @Override
    public float getInterpolation(float input) {
        // Inputs at or past the ends return exactly 0 or 1 without searching.
        if (input <= 0) {
            return 0;
        } else if (input >= 1) {
            return 1;
        }

        // 二分搜索
        int start = 0;
        int end = xValues.length - 1;

        // The search keeps input between xValues[start] and xValues[end] and stops when the two
        // are adjacent.
        while (end - start > 1) {
            int mid = (start + end) / 2;
            if (input < xValues[mid]) {
                end = mid;
            } else {
                start = mid;
            }
        }

        float xRange = xValues[end] - xValues[start];
        // Two samples with the same x would divide by zero, so the earlier sample's y is used
        // instead.
        if (xRange == 0) {
            return yValues[start];
        }

        float tInRange = input - xValues[start];
        float fraction = tInRange / xRange;

        float startY = yValues[start];
        float endY = yValues[end];
        // This interpolates linearly between the two samples. For example, x 0.500→0.502, y
        // 0.40→0.41 and input 0.501 give fraction 0.5, so the result is 0.405.
        return startY + (fraction * (endY - startY));
    }
}
