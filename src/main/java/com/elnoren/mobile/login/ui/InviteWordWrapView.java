/*
 * Lays child views out left to right in rows that wrap at the view's width, keeping at most
 * maxRows rows. onMeasure measures every child, simulates the wrapping to get the total height,
 * and removes every child from the first one that would open an extra row onward. onLayout repeats
 * the same walk to place the remaining children, so both walks must add spacing and wrap in
 * exactly the same way.
 */
package com.elnoren.mobile.login.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.android.util.DimensionUtils;

/**
 * 输入邀请码记录
 */
public class InviteWordWrapView extends ViewGroup {
    /**
     * Children that would fall into a fourth row are removed from the group in onMeasure, not just
     * hidden.
     */
    public static final int maxRows = 3;

    /**
     * Both spacings start at 10dp converted to pixels. Horizontal spacing is added only between
     * neighbours in a row, never before the first child of a row.
     */
    public int horizontalSpacing;
    public int verticalSpacing;

    public InviteWordWrapView(Context context) {
        this(context, null);
    }

    public InviteWordWrapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        horizontalSpacing = (int) DimensionUtils.dpToPx(context, 10);
        verticalSpacing = (int) DimensionUtils.dpToPx(context, 10);
    }

    /**
     * Each child is placed with its right edge at the running x and its bottom at the running top.
     * For a 300px wide view with 10px spacing and three children 100, 120 and 90 wide and 30 high,
     * the first two end at x 100 and 230. The third would reach 330, so it wraps and spans (0, 40,
     * 90, 70).
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int unLimitWidth = r - l;

        int x = 0;
        int top = 0;
        int row = 1;// 子孩纸一共分占几行
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            int childMeasureHeight = childView.getMeasuredHeight();
            int childMeasureWidth = childView.getMeasuredWidth();
            if (i == 0) {// 第一个子控件只加上宽度
                x += childMeasureWidth;
            } else {// 后面的子控件除了要加上宽度，还要加上左右间距
                x += childMeasureWidth + horizontalSpacing;
            }
            int newRow = row;
            // 判断是否需要切换行
            if (x > unLimitWidth) {
                newRow = row + 1;
                // 重置x改变量 当x大于横向最大宽度之后 x中的数据就应该等于单个子控件的宽度
                x = childMeasureWidth;
            }
            if (row == 1 && row == newRow) {// 仍在第一行
                top = childMeasureHeight;
            } else {
                // 计算行群之间的高度
                if (newRow != row) {
                    top += childMeasureHeight + verticalSpacing;
                }
            }
            childView.layout(x - childMeasureWidth, top - childMeasureHeight, x, top);
            row = newRow;
        }
    }

    /**
     * Children get a width limit of the view's width in AT_MOST mode, and a height spec of 0,
     * which is UNSPECIFIED, so each child takes its natural height.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        int row = 1;// 表示行
        int left = 0;// 统计宽的遍历
        int witdth = MeasureSpec.getSize(widthMeasureSpec);
        int top = 0;// 统计高的遍历

        int maxLineWidth = witdth;// 最大的宽度

        // 给子控件传递实际的宽度参数是AT_MOST的模式测量的规则
        int mode = MeasureSpec.AT_MOST;// AT_MOST表示这个控件能获取到的最大宽度

        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(witdth, mode);

        int childMeasureIndex = -1;

        outter :
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view != null) {
                // 子孩子的测量
                view.measure(childWidthMeasureSpec,0);
                int measureWidth = view.getMeasuredWidth();
                int measureHeight = view.getMeasuredHeight();

                // 临时放大的宽度
                int tempTotalWidth = -1;

                if (i == 0) {// 第一个子控件只加上宽度
                    tempTotalWidth = left + measureWidth;
                } else {// 后面的子控件除了要加上宽度，还要加上左右间距
                    tempTotalWidth = left + measureWidth + horizontalSpacing;
                }

                // A child that pushes the running width past the view's width starts a new row,
                // with its own width as the new running width.
                int newRow = row;
                // 累加宽度，当累加到下一个子view时，宽度会超过当前ViewGroup的宽度，执行换行操作
                if (tempTotalWidth > maxLineWidth) {
                    newRow = row + 1;// 换行

                    left = measureWidth;// 换行之后又要从0+子控件的宽度开始
                } else {
                    left = tempTotalWidth;
                }

                // 当前子控件进入超出限制的行,则从当前子控件起提前结束
                if (newRow > maxRows) {
                    // Stops at the first child that would open row 4; that child and every later
                    // one are removed below, so the measured height covers three rows at most.
                    childMeasureIndex = i;
                    break outter;
                }

                // Row height comes from the last child on row one, and on later rows from the
                // child that opens the row, not from the tallest child in it.
                if (row == 1 && row == newRow) {// 仍在第一行
                    top = measureHeight;
                } else {
                    // 换行之后高度加上子控件的高度还要加上垂直间距
                    if (newRow != row) {// 行变化了 才需要操作
                        top += verticalSpacing + measureHeight;
                    }
                }
                row = newRow;
            }
        }

        // 移除多余的记录
        if (childMeasureIndex != -1) {
            // Removing children changes the content, so another layout pass is requested; the next
            // measure then sees at most three rows.
            removeViews(childMeasureIndex, childCount - childMeasureIndex);
            requestLayout();
        }

        // Width is always the full given size, whatever the content. Height is the running bottom,
        // for example 70 for the three-child example in onLayout.
        setMeasuredDimension(witdth, top);// 确定ViewGroup宽度和高度
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }
}
