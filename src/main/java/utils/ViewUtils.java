package utils;

import com.rd.draw.data.Orientation;

import indicator2.IndicatorOptions;

/**
 * Where the page indicator's dots sit, in the sizes MeasureHelper lays them out with: each dot takes
 * its diameter plus the stroke on both sides, dots are padding apart, and the row starts after the
 * left (or top) padding.
 */
public class ViewUtils {

    private static int slot(IndicatorOptions config) {
        return config.getSelectedWidth() * 2 + config.getSelectedHeight() * 2 + config.getUnselectedWidth();
    }

    /** Centre of dot position along the row, from the row's start. */
    private static int along(IndicatorOptions config, int position) {
        return position * slot(config) + config.getSelectedWidth() + config.getSelectedHeight();
    }

    /** Centre of the dots across the row. */
    private static int across(IndicatorOptions config) {
        return config.getSelectedWidth() + config.getSelectedHeight() / 2;
    }

    public static int getCoordinateX(IndicatorOptions config, int position) {
        int x = config.getOrientation() == Orientation.HORIZONTAL ? along(config, position) : across(config);
        return x + config.getUnselectedHeight();
    }

    public static int getCoordinateY(IndicatorOptions config, int position) {
        int y = config.getOrientation() == Orientation.HORIZONTAL ? across(config) : along(config, position);
        return y + config.getSelectedRadius();
    }

    /** The dot whose place holds the point, or -1 for none. */
    public static int getPosition(IndicatorOptions config, float x, float y) {
        boolean horizontal = config.getOrientation() == Orientation.HORIZONTAL;
        float offset = horizontal ? x - config.getUnselectedHeight() : y - config.getSelectedRadius();
        int size = slot(config);
        if (offset < 0 || size <= 0) {
            return -1;
        }
        int position = (int) (offset / size);
        return position < config.getPageCount() ? position : -1;
    }
}
