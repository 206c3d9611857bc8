package com.elnoren.reader.util;

import java.lang.ref.Reference;
import java.util.Arrays;
import java.util.Collection;

/**
 * Null-safe checks the reader uses on lists, strings and objects.
 */
public class ListUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** Empty, or only white space. */
    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }

    /** Both null, or equal to each other. */
    public static boolean isEqual(Object a, Object b) {
        return a == b || a != null && a.equals(b);
    }

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean nonNull(Object object) {
        return object != null;
    }

    /** A reference that still holds its object. */
    public static boolean nonNull(Reference<?> reference) {
        return reference != null && reference.get() != null;
    }

    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }

    /** The text to show for a possibly missing value: "" for null. */
    public static String toDisplayText(CharSequence text) {
        return text == null ? "" : text.toString();
    }
}
