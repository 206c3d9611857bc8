/*
 * Holds the fixed sizes, colors and counts used by the attendance statistics charts, plus three
 * helpers that turn work hours into bar units or pixel heights. One hour maps to 25dp of bar
 * height. The chart's total height adds fixed dp for the header, a row, the footer and two further
 * amounts before scaling by density.
 */
package com.elnoren.mobile.office.widget;

import android.graphics.Color;

/**
 * 考勤统计-图表尺寸常量定义类
 */
public final class ChartDimens {

    public static final float HEADER_HEIGHT_DP = 15f;
    public static final float ROW_HEIGHT_DP = 17f;
    public static final float FOOTER_HEIGHT_DP = 19f;

    public static final int BAR_UNITS_PER_HOUR = 5;

    /**
     * The cast truncates toward zero, so 8.5 hours gives 42 units.
     */
    public static int toBarUnits(float maxWorkHours) {
        return (int) (maxWorkHours * BAR_UNITS_PER_HOUR);
    }

    /**
     * Each hour is 25dp (five units of 5dp); for example, 8 hours at density 3 gives 8 × 25 × 3 =
     * 600px.
     */
    public static float barHeightPx(float density, float workHours) {
        return workHours * (5f * BAR_UNITS_PER_HOUR) * density;
    }

    public static float chartHeightPx(float density, float maxWorkHours) {
        float all_undreds_height = maxWorkHours * (5f * BAR_UNITS_PER_HOUR);
        // For 10 hours, 250dp of bars plus 75dp of fixed parts gives 325dp, which is 650px at
        // density 2.
        return (all_undreds_height + ROW_HEIGHT_DP + 14f + 10f + HEADER_HEIGHT_DP + FOOTER_HEIGHT_DP) * density;
    }

    public static final class ChartTextValues {

        public static final float TITLE_TEXT_SIZE = 17f;
        public static final float BODY_TEXT_SIZE = 14f;

        /**
         * In eight-digit strings parseColor reads the first byte as alpha, so a leading ff means
         * opaque; six-digit strings are opaque too.
         */
        public static final int GRAY_TEXT_COLOR = Color.parseColor("#ff898989");
        public static final int DARK_TEXT_COLOR = Color.parseColor("#ff4d4d4d");
        public static final int BLUE_COLOR = Color.parseColor("#006CE2");
        public static final int BACKGROUND_COLOR = Color.parseColor("#ffF5F5F5");
        public static final int ORANGE_COLOR = Color.parseColor("#ffFF8126");
        public static final int TEAL_COLOR = Color.parseColor("#ff2EBCBF");

        public static final int SMALL_TEXT_SIZE = 12;

        public static final int TICK_COUNT = 4;
        public static final int MARGIN = 8;
        public static final int ITEM_HEIGHT = 46;
        public static final int LEGEND_PADDING = 10;
        public static final int PADDING = 10;
        public static final int TAB_HEIGHT = 3 * 5;

    }

    public static final class ChartLineValues {

        public static final int LINE_TEXT_SIZE = 13;
        public static final int DOT_RADIUS = 5;
        public static final int DOT_SIZE = 5;
        public static final float LINE_WIDTH = 0.5f;
        public static final int LABEL_SIZE = 12;

        /**
         * The leading 50 is the alpha byte, so this color is about 31% opaque.
         */
        public static final int HIGHLIGHT_COLOR = Color.parseColor("#502EBCBF");
        public static final int LINE_COLOR = Color.parseColor("#898989");
    }

    public static final class ChartPrimaryValues {

        public static final int DAYS_COUNT = 7;
        public static final int VISIBLE_ROWS = 4;

        public static final int SPACING = 2;
        public static final int ACCENT_COLOR = Color.parseColor("#ff006CE2");

    }
}
