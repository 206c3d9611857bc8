/*
 * Static helpers with no shared state: null-tolerant string tests, url and scheme checks, a
 * clamped substring, case-insensitive keyword highlighting with colour spans, clipboard copy, and
 * turning a file or content uri into a path. The CharSequence form of highlightKeyword wraps its
 * text in a SpannableString and hands it to the generic form, which sets the spans.
 */
package com.gartetor.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.net.URLEncoder;
import java.util.Locale;

/** String rules shared across the app: empty/blank/equal tests, url tests, keyword highlighting. */
public class StringUtils3 {

    /**
     * Only null and "" count; "  " is not empty here, use isBlank for that.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        // trim drops all characters up to the space, so " \t\n" is blank.
        return s == null || s.trim().length() == 0;
    }

    /** Two strings are equal when both are null or they hold the same characters. */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The string itself, or "" for null. */
    public static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public static boolean isEqualIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean contains(String s, String part) {
        // False when either argument is null, never an exception.
        return s != null && part != null && s.contains(part);
    }

    public static boolean endsWith(String s, String suffix) {
        return s != null && suffix != null && s.endsWith(suffix);
    }

    /** An http or https address. */
    public static boolean isUrl(String s) {
        if (s == null) return false;
        String lower = s.trim().toLowerCase(Locale.ROOT);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /** Any scheme, e.g. "weixin://...", "file://...". */
    public static boolean hasUrlScheme(String s) {
        // The scheme must start with a letter, followed by letters, digits, '+', '.' or '-', then
        // "://"; "mailto:a@b" fails for lack of the slashes.
        return s != null && s.trim().matches("^[A-Za-z][A-Za-z0-9+.\\-]*://.*");
    }

    public static String normalizeUrl(String url) {
        return url == null ? null : url.trim();
    }

    public static String encodeParam(String s) {
        // Null becomes "" rather than the text "null".
        if (s == null) return "";
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            // If encoding throws, the raw input is returned unencoded.
            return s;
        }
    }

    public static String substring(String s, int start, int end) {
        if (s == null) return null;
        // Bounds are clamped instead of throwing: substring("abc", -2, 10) gives "abc", and start
        // >= end gives "".
        start = Math.max(0, start);
        end = Math.min(s.length(), end);
        return start >= end ? "" : s.substring(start, end);
    }

    /** Colours every case-insensitive occurrence of keyword in text and returns the same text. */
    public static <T extends Spannable> T highlightKeyword(T text, String keyword, int color) {
        if (text == null || isEmpty(keyword)) return text;
        String src = text.toString().toLowerCase(Locale.ROOT);
        String key = keyword.toLowerCase(Locale.ROOT);
        int from = 0;
        int pos;
        // Searching resumes after each match, so matches never overlap: "aaa" with "aa" gets one
        // span, at 0..2.
        while ((pos = src.indexOf(key, from)) >= 0) {
            // A new span object per match, because setting one span object again would move it
            // rather than add a second.
            text.setSpan(new ForegroundColorSpan(color), pos, pos + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = pos + key.length();
        }
        return text;
    }

    public static SpannableString highlightKeyword(CharSequence text, String keyword, int color) {
        // Null text becomes an empty SpannableString, so the result is never null.
        return highlightKeyword(new SpannableString(text == null ? "" : text), keyword, color);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(null, text == null ? "" : text));
        }
    }

    /** The file path behind a file:// or content:// uri, or null. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // Only the "_data" column is asked for, and only the first row is read.
                cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("_data");
                    if (index >= 0) return cursor.getString(index);
                }
            } finally {
                // Runs on the early return inside try as well, so the cursor is closed on every
                // path.
                if (cursor != null) cursor.close();
            }
        }
        // Other schemes, or a content uri with no row or column, fall back to the uri's own path.
        return uri.getPath();
    }
}
