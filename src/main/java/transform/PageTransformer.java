/*
 * Contract for applying a visual effect to a page view based on its pager position.
 */
package transform;

import android.view.View;

/**
 * ViewPager切换动画，自定义viewpager动画接口
 */

public interface PageTransformer {
    void transformPage(View target, float position);
}
