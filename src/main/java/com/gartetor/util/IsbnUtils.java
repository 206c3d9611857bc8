package com.gartetor.util;

import android.util.Patterns;
import android.util.SparseIntArray;

import java.util.Locale;
import java.util.regex.Pattern;

/** Recognising things in text: ISBNs, @mentions, e-mail addresses, phone numbers, image urls. */
public class IsbnUtils {
    private static final Pattern PHONE = Pattern.compile("^\\+?\\d[\\d -]{5,18}\\d$");

    /** The ISBN's digits without separators (X upper case). */
    public static String normalizeIsbn(String isbn) {
        if (isbn == null) return null;
        return isbn.replaceAll("[\\s-]", "").toUpperCase(Locale.ROOT);
    }

    /** The ISBN-10 or ISBN-13 in text (separators removed) when its check digit is right, else null. */
    public static String parseIsbn(String text) {
        String s = normalizeIsbn(text);
        if (s == null) return null;
        if (s.matches("\\d{13}")) {
            int sum = 0;
            for (int i = 0; i < 12; i++) sum += (s.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
            return (10 - sum % 10) % 10 == s.charAt(12) - '0' ? s : null;
        }
        if (s.matches("\\d{9}[\\dX]")) {
            int sum = 0;
            for (int i = 0; i < 10; i++) {
                int d = s.charAt(i) == 'X' ? 10 : s.charAt(i) - '0';
                sum += d * (10 - i);
            }
            return sum % 11 == 0 ? s : null;
        }
        return null;
    }

    public static boolean isIsbn(String text) {
        return parseIsbn(text) != null;
    }

    /**
     * The @mentions in text: each key is the index of an '@' followed by a name, its value the
     * index where the name ends (the blank after it, or the end of the text).
     */
    public static SparseIntArray findAtPositions(CharSequence text) {
        SparseIntArray result = new SparseIntArray();
        if (text == null) return result;
        int len = text.length();
        for (int i = 0; i < len; i++) {
            if (text.charAt(i) != '@') continue;
            int end = i + 1;
            while (end < len && !Character.isWhitespace(text.charAt(end)) && text.charAt(end) != '\u2005'
                    && text.charAt(end) != '@') {
                end++;
            }
            if (end > i + 1) {
                result.put(i, end);
                i = end - 1;
            }
        }
        return result;
    }

    public static boolean isEmail(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches();
    }

    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE.matcher(text.trim()).matches();
    }

    /** A url whose path ends in a picture file type. */
    public static boolean isImageUrl(String url) {
        if (url == null) return false;
        String path = url.toLowerCase(Locale.ROOT);
        int cut = path.indexOf('?');
        if (cut >= 0) path = path.substring(0, cut);
        cut = path.indexOf('#');
        if (cut >= 0) path = path.substring(0, cut);
        return path.matches(".*\\.(jpg|jpeg|png|gif|webp|bmp|heic)$");
    }
}
