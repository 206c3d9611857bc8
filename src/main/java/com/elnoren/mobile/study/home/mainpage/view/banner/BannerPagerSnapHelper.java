/*
 * PagerSnapHelper that wraps around: when infinite is set and a fling targets a position past the
 * last item, it snaps to position 0 instead.
 */
package com.elnoren.mobile.study.home.mainpage.view.banner;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class BannerPagerSnapHelper extends PagerSnapHelper {
    /**
     * 是否是无限循环
     */
    public boolean infinite = true;

    public void setInfinite(boolean infinite) {
        this.infinite = infinite;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int position = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);

        if (infinite) {
            // Example: with 4 items, a target of 4 becomes 0; other targets pass through
            // unchanged.
            if (position >= layoutManager.getItemCount()) //到了最一个item 返回第一个位置
            {
                return 0;
            }
        }
        return position;
    }
}
