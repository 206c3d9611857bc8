package com.elnoren.android.util;

/**
 * DimensionUtils under the name some callers use.
 */
public class DisplayUtils extends DimensionUtils {
}
