package com.gartetor.util;

/** Number parsing that never throws. */
public class NumberUtils {

    /** The int in s (surrounding blanks ignored), or 0 when s is not a number. */
    public static int toInt(String s) {
        return toInt(s, 0);
    }

    /** The int in s (surrounding blanks ignored), or def when s is null or not a number. */
    public static int toInt(String s, int def) {
        if (s == null) return def;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
