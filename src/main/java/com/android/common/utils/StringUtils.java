package com.android.common.utils;

public class StringUtils {
    /** True for null, "" and the text "null" that JSON parsing leaves behind. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s.trim());
    }
}
