/*
 * Detects URLs in strings and turns URLs, email addresses and digit runs in a TextView into
 * clickable links; one URL regex serves both the check and linkifying, and each linkify method
 * ends by setting a link movement method so taps reach the spans.
 */
package com.elnoren.mobile.util;

import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.gartetor.util.StringUtils3;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkUtil {
    /**
     * Matches an optional http, https or ftp scheme, then either a dotted IPv4 address with parts
     * 0 to 255 or a host ending in a listed suffix, each with an optional port, then an optional
     * path.
     */
    public static final String urlPattern = "((http[s]{0,1}|ftp)://)?"
            + "(((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))(:\\d+)?)|(([a-zA-Z0-9\\-]+\\.)+((hk)|(tw)|(cn\\.com)|(com\\.cn)|(com)|(top)|(cn)|(wang)|(net)|(org)|(co)|(cc)|(me)|(pw)|(la)|(asia)|(biz)|(mobi)|(name)|(info)|(tm)|(tv)|(tel)|(us)|(website)|(host)|(press)|(ren)|(im)))(:\\d+)?)"
            + "(/[a-zA-Z0-9\\.\\-~!@#$%^&#$%^&amp;*+?:_/=&lt;&gt;()]*)?";

    public static boolean isUrl(String strUrl) {
        if (StringUtils3.isEmpty(strUrl)) {
            return false;
        }
        Pattern pattern = Pattern.compile(urlPattern);
        Matcher matcher = pattern.matcher(strUrl);
        // Uses find rather than matches, so a URL anywhere inside a longer string returns true;
        // empty input returns false before compiling.
        return matcher.find();
    }

    //长度在6到15之间的数字串才视为电话号码
    public static boolean isPhoneLength(CharSequence text, int start, int end) {
        // Example: a match from 3 to 14 has length 11 and is accepted, while lengths 5 and 16 are
        // rejected.
        int length = end - start;
        if (length < 6 || length > 15) {
            return false;
        } else {
            return true;
        }
    }

    public static void linkifyUrls(TextView textView) {
        if (textView == null) {
            return;
        }
        Pattern pt = Pattern.compile(urlPattern);
        Linkify.addLinks(
                textView,
                pt,
                "http://");
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void linkifyAll(TextView textView) {
        if (textView == null) {
            return;
        }
        Linkify.addLinks(
                textView,
                Pattern.compile("[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+"),
                "email://");
        Pattern pt = Pattern.compile(urlPattern);
        Linkify.addLinks(
                textView,
                pt,
                "http://");
        // Runs must start and end with a digit and may contain / or - separators, which count
        // toward the 6 to 15 length filter.
        Linkify.addLinks(
                textView,
                Pattern.compile("[0-9](([0-9]*[/-]?)*)[0-9]"),
                "phone://",
                (text, start, end) -> isPhoneLength(text, start, end),
                null);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
