/*
 * Decodes backslash-u escapes in one left-to-right pass, copying every other character unchanged.
 */
package com.android.common.utils;

public class UnicodeUtil {
    /** Turns \\uXXXX escapes into their characters; other text stays as it is. */
    public static String decodeUnicode(String s) {
        if (s == null || s.indexOf("\\u") < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == '\\' && i + 6 <= s.length() && s.charAt(i + 1) == 'u') {
                try {
                    // Non-hex digits fall through, copying the backslash and rescanning from the
                    // u.
                    sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
                    i += 6;
                    continue;
                } catch (NumberFormatException ignored) {
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }
}
