package com.elnoren.reader.util;

/**
 * Reads the numbers of the note XML's attributes (page sizes, positions, colours, types): an empty,
 * missing or malformed value reads as 0.
 */
public class AttributeParser {

    public static float parseValue(String value) {
        if (value == null) {
            return 0f;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /** A whole number; a decimal value is cut to its whole part. */
    public static int parseInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return (int) parseValue(value);
        }
    }
}
