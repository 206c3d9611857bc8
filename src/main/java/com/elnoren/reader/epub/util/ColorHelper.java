/*
 * Maps a display style and a color index to one of four selector color resources, using parallel
 * day and night tables whose positions correspond.
 */
package com.elnoren.reader.epub.util;

import com.elnoren.reader.R;

public class ColorHelper {

    public enum COLOR {
        ZERO, ONE, TWO, THREE
    }

    /**
     * Entries line up by index with NIGHT_COLORS, so index 2 gives the light blue selector in both
     * tables.
     */
    public static int[] DAY_COLORS = {R.color.lib_reader_color_selector_light_red,
            R.color.lib_reader_color_selector_green,
            R.color.lib_reader_color_selector_light_blue,
            R.color.lib_reader_color_selector_lib_purple};

    public static int[] NIGHT_COLORS = {R.color.lib_reader_color_selector_light_red_night,
            R.color.lib_reader_color_selector_green_night,
            R.color.lib_reader_color_selector_light_blue_night,
            R.color.lib_reader_color_selector_lib_purple_night};

    public static final String COLOR_INDEX_KEY = "colorIndex";

    // style 3 is the night style
    public static int getColorRes(int style, int colorIndex) {
        // An index outside 0..3 throws ArrayIndexOutOfBoundsException; style 3 with index 1 gives
        // the green night selector, and style 0 with index 1 gives the day green.
        return style == 3 ?
                NIGHT_COLORS[colorIndex] : DAY_COLORS[colorIndex];
    }
}
