package com.elnoren.mobile.study.home.mainpage.view.horizontal;

import android.graphics.Point;
import android.view.View;

/**
 * Factory for the page strategies used by HLayoutManager.
 */
public class PageScales {

    public static PageScaleStrategy createDefault() {
        return new DefaultPageScale();
    }

    /**
     * A horizontal, left-to-right strategy that clamps at the ends. Every page is as wide as the
     * RecyclerView.
     */
    public static class DefaultPageScale implements PageScaleStrategy {
        public DefaultPageScale() {
        }

        @Override
        public int getItemWidth(int width, int height) {
            return width;
        }

        @Override
        public int getFlingVelocity(int velocityX, int velocityY) {
            return velocityX;
        }

        @Override
        public boolean isLayoutReversed() {
            return false;
        }

        @Override
        public boolean isClampToBounds() {
            return true;
        }

        @Override
        public void shiftCenter(int delta, Point center) {
            center.set(center.x + delta, center.y);
        }

        @Override
        public void computeCenterAfterScroll(Point viewCenter, int delta, Point outCenter) {
            // Scrolling by delta moves content the opposite way: a center x of 500 and a delta of
            // 100 give 400.
            outCenter.set(viewCenter.x - delta, viewCenter.y);
        }

        @Override
        public float computeOffset(Point viewCenter, int rvCenterX, int rvCenterY) {
            // Positive when the view center lies left of the given x. For example, 540 minus 300
            // gives 240.
            return rvCenterX - viewCenter.x;
        }

        @Override
        public int getSnapOffset(int offsetPageCount) {
            return 0;
        }

        @Override
        public boolean needsScroll(HLayoutManager lm) {
            // Scrolling is needed when an edge child has moved inside the bounds widened by the
            // extra layout space and more items lie beyond it. With extra space 200 and width
            // 1080, the bounds are -200 and 1280.
            View leftMostChild = lm.getFirstChild();
            View rightMostChild = lm.getLastChild();
            final int leftBound = -lm.getExtraLayoutSpace();
            final int rightBound = lm.getWidth() + lm.getExtraLayoutSpace();
            // Position 0 never counts as a left edge, and the last item never counts as a right
            // edge.
            final boolean isLeftEdge = lm.getDecoratedLeft(leftMostChild) > leftBound
                    && lm.getPosition(leftMostChild) > 0;
            final boolean isRightEdge = lm.getDecoratedRight(rightMostChild) < rightBound
                    && lm.getPosition(rightMostChild) < lm.getItemCount() - 1;
            return isLeftEdge || isRightEdge;
        }

        @Override
        public int getScrollAmount(int offsetPageCount) {
            return offsetPageCount;
        }

        @Override
        public int getChildWidth(int rvWidth, int rvHeight) {
            return rvWidth;
        }

        @Override
        public boolean isVisible(Point viewCenter, int rvWidth, int rvHeight, int minPosition, int maxPosition) {
            // A view counts as visible with a full RecyclerView width of slack on each side. With
            // width 1080, minPosition 0 and maxPosition 300, center x values from -1379 to 1379
            // are accepted.
            return viewCenter.x - rvWidth < maxPosition + minPosition
                    && viewCenter.x + rvWidth > -maxPosition;
        }
    }

    public interface PageScaleStrategy {
        /**
         * Returns the width of the RecyclerView item (the pages); the default returns the RecyclerView width.
         * 返回RecyclerView的item宽度（页面），默认返回RecyclerView的宽度。
         *
         * @param rvWidth  Width of the root RecyclerView view
         *                 根RecyclerView视图的宽度
         * @param rvHeight Height of the root RecyclerView view
         *                 根RecyclerView视图的高度
         */
        int getItemWidth(int rvWidth, int rvHeight);

        /**
         * Extracts the velocity from the fling action.
         * Returns the horizontal velocity by default.
         * 从fling动作中提取速度。
         * 默认情况下返回水平速度。
         *
         * @param velocityX Horizontal speed of scrolling
         *                  滚动水平速度
         * @param velocityY Vertical speed scrolling
         *                  垂直速度滚动
         */
        int getFlingVelocity(int velocityX, int velocityY);

        /**
         * Defines whether the layout direction should be reversed.
         * Returns false by default.
         * 定义布局方向是否应该颠倒，默认返回false。
         */
        boolean isLayoutReversed();

        /**
         * Whether the scroll is limited at the end of the scroll area.
         * Returns {@code true} by default.
         * 是否在滚动区域的结尾限制滚动，默认返回{@code true}。
         */
        boolean isClampToBounds();

        /**
         * Shifts the center point horizontally; the default adds {@code delta} to its x coordinate.
         * 水平移动中心点，默认将{@code delta}加到x坐标上。
         *
         * @param delta  Horizontal shift
         *               水平移动量
         * @param center The point to shift
         *               要移动的点
         */
        void shiftCenter(int delta, Point center);

        /**
         * Writes into {@code outCenter} the given center moved back by the scrolled amount;
         * the default subtracts {@code dx} from the x coordinate.
         * 将按滚动量移动后的中心写入{@code outCenter}，默认从x坐标中减去{@code dx}。
         *
         * @param viewCenter The center point before the scroll
         *                   滚动前的中心点
         * @param dx         Scrolled amount
         *                   滚动量
         * @param outCenter  Receives the result
         *                   接收结果
         */
        void computeCenterAfterScroll(Point viewCenter, int dx, Point outCenter);

        /**
         * Calculates the offset of a view center from the given center point.
         * The default returns the horizontal difference.
         * 计算视图中心相对于给定中心点的偏移量，默认返回水平方向的差值。
         */
        float computeOffset(Point center, int rvWidth, int rvHeight);

        /**
         * Returns 0 by default.
         * 默认返回0。
         */
        int getSnapOffset(int offsetPageCount);

        /**
         * Returns true when the first or last child lies inside the extended bounds
         * and more items exist beyond it.
         * 当第一个或最后一个子视图位于扩展边界内且其外侧还有item时返回true。
         */
        boolean needsScroll(HLayoutManager lm);

        /**
         * Returns the given amount unchanged by default.
         * 默认原样返回给定的值。
         */
        int getScrollAmount(int offsetPageCount);

        /**
         * Returns the child size used by the layout; the width by default.
         * 返回布局使用的子视图尺寸，默认返回宽度。
         */
        int getChildWidth(int rvWidth, int rvHeight);

        /**
         * Checks if the element lies within the visible bounds extended by extra space.
         * 检查元素是否位于加上额外空间后的可见范围内。
         */
        boolean isVisible(Point viewCenter, int rvHor, int rvVert, int startOffset, int endOffset);
    }
}
