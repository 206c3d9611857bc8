package com.gartetor.util;

import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Makes the links, e-mail addresses and phone numbers in a text clickable, reporting taps to a callback. */
public class TextLinkifier {
    private static final Pattern PHONE = Pattern.compile("(?<![\\d.])\\+?\\d[\\d-]{5,18}\\d(?![\\d.])");

    /** Told which link, address or number was tapped; each does nothing unless overridden. */
    public interface LinkCallback {
        default void onLinkClick(String url) {
        }

        default void onEmailClick(String email) {
        }

        default void onPhoneClick(String phone) {
        }
    }

    /**
     * Adds click spans to text: web addresses (matched by urlRegex, or the standard web-url pattern
     * when it is empty), then e-mail addresses and phone numbers outside them.
     */
    public static void linkify(Spannable text, final LinkCallback callback, String urlRegex) {
        if (text == null || callback == null) return;
        Pattern url = TextUtils.isEmpty(urlRegex) ? Patterns.WEB_URL : Pattern.compile(urlRegex);
        apply(text, Patterns.EMAIL_ADDRESS, 1, callback);
        apply(text, url, 0, callback);
        apply(text, PHONE, 2, callback);
    }

    private static void apply(Spannable text, Pattern pattern, final int kind, final LinkCallback callback) {
        Matcher m = pattern.matcher(text);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            if (start == end || text.getSpans(start, end, ClickableSpan.class).length > 0) continue;
            final String value = text.subSequence(start, end).toString();
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (kind == 0) callback.onLinkClick(value);
                    else if (kind == 1) callback.onEmailClick(value);
                    else callback.onPhoneClick(value);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
