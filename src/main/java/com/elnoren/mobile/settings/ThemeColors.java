/*
 * Maps theme style indexes to color resource ids and returns the color for the shared, mutable
 * currentStyle. When currentStyle is out of range, it falls back to the default index.
 */
package com.elnoren.mobile.settings;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.R;

/**
 * 应用主题颜色定义
 * */
public class ThemeColors
{
    public static final String TAG = ThemeColors.class.getSimpleName();

    public static int currentStyle = 0;  // 当前应用风格
    public static final int BLUE_INDEX = 0;
    public static final int GREEN_INDEX = 1;
    public static final int YELLOW_INDEX = 2;
    public static final int RED_INDEX = 3;
    public static final int PURPLE_INDEX = 4;
    public static final int PINK_INDEX = 5;
    public static final int GRAY_INDEX = 6;

    public static int defaultStyleIndex = 6; // int类型的默认索引

    public static final int[] styleIndices = {BLUE_INDEX, GREEN_INDEX, YELLOW_INDEX, RED_INDEX, PURPLE_INDEX, PINK_INDEX, GRAY_INDEX};
    /**
     * Entry n belongs to style index n, so this array must keep the order of styleIndices.
     */
    public static final int[] styleColors = {R.color.blue_style, R.color.green_style, R.color.yellow_style,
                                            R.color.red_style, R.color.purple_style, R.color.pink_style,
                                            com.gartetor.R.color.gray_style}; // 安索引放置的主题颜色

    public static int getStyleCount()
    {
        return styleIndices.length;
    }

    /**
     * i must lie between 0 and getStyleCount() - 1; otherwise the array access throws.
     */
    public static int getStyleColor(int i)
    {
        return styleColors[i];
    }

    public static int getCurrentStyleColor()
    {
        // An out-of-range value is logged and replaced by defaultStyleIndex, which is 6 by
        // default, the last entry.
        if (currentStyle < styleColors.length && currentStyle >= 0)
        {
            return styleColors[currentStyle];
        }

        LogFacade.createWriter().e(TAG, "MY_STYLE out of index! current style is:" + currentStyle);
        return styleColors[defaultStyleIndex];
    }
}
