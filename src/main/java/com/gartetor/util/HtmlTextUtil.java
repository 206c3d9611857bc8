package com.gartetor.util;

import android.text.Html;

/** The plain text of an HTML fragment (tags dropped, entities decoded, blanks collapsed). */
public class HtmlTextUtil {

    public static String stripHtml(String html) {
        if (html == null) return null;
        String text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
        return text.replace('\u00a0', ' ').replaceAll("\\s+", " ").trim();
    }
}
