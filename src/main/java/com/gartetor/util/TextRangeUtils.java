package com.gartetor.util;

import android.util.Patterns;
import android.util.SparseIntArray;

import java.util.regex.Matcher;

/** Finds the web addresses in a text. */
public class TextRangeUtils {

    /** Each web address of text as start index -> end index (exclusive); empty for none, null for null text. */
    public static SparseIntArray findRanges(CharSequence text) {
        if (text == null) {
            return null;
        }
        SparseIntArray ranges = new SparseIntArray();
        Matcher m = Patterns.WEB_URL.matcher(text);
        while (m.find()) {
            if (m.end() > m.start()) {
                ranges.put(m.start(), m.end());
            }
        }
        return ranges;
    }
}
