/*
 * Two static null tests, each a plain comparison of the reference with null.
 */
package com.elnoren.mobile.office.utils;

public class NullCheckUtils {

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }
}
