/*
 * Shrinks pages as they move away from the centre of a pager, scaling each view about its midpoint
 * by a factor that falls linearly with the absolute position. The nested Builder sets the smallest
 * and largest scales and works out the step between them when build is called.
 */
package transform;

import android.view.View;

import androidx.annotation.FloatRange;

/**
 * 缩小效果
 */
public class ScalePageTransformer implements PageTransformer {

    public float minScale = 0.8f;
    public float scaleDiff = 0.2f;

    @Override
    public void transformPage(View target, float position) {
        target.setPivotX(target.getWidth() * 0.5f);
        target.setPivotY(target.getHeight() * 0.5f);
        float absolutePos = Math.abs(position);
        // Position 0 gives minScale + scaleDiff (1.0 by default), ±1 gives minScale (0.8), and
        // ±0.5 gives 0.9; positions are not clamped, so 2 gives 0.6.
        float scaleFactor = minScale + (1 - absolutePos) * scaleDiff;
        target.setScaleX(scaleFactor);
        target.setScaleY(scaleFactor);
    }

    public static class Builder {

        public ScalePageTransformer transformer;
        public float maxScale = 1.0f;

        public Builder() {
            transformer = new ScalePageTransformer();
        }
        public ScalePageTransformer build() {
            // scaleDiff is worked out here rather than in the setters, so setMinScale and
            // setMaxScale may be called in any order; a minimum of 0.7 and a maximum of 1.2 give
            // 0.5.
            transformer.scaleDiff = maxScale-transformer.minScale;
            return transformer;
        }

        /**
         * 设置最大缩小倍数
         */
        public Builder setMaxScale(@FloatRange(from = 0.01) float scale) {
            maxScale = scale;
            return this;
        }
        /**
         * 设置最小缩小倍数
         */
        public Builder setMinScale(@FloatRange(from = 0.01) float scale) {
            transformer.minScale = scale;
            return this;
        }
    }
}
