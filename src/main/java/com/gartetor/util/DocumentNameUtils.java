package com.gartetor.util;

import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Names for documents and cached files: an MD5 digest of a text, and the ssid a book url carries. */
public class DocumentNameUtils {

    /** The lowercase hex MD5 digest of text ("" for null). */
    public static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One name for a document known by two urls (e.g. cover and file). */
    public static String buildDocumentName(String first, String second) {
        return md5((first == null ? "" : first) + (second == null ? "" : second));
    }

    /**
     * The ssid of a book url: its ssid / ssnum parameter, else the last path segment without its
     * extension; null for an empty url.
     */
    public static String getSsid(String url) {
        if (StringUtils3.isBlank(url)) return null;
        try {
            Uri uri = Uri.parse(url.trim());
            if (uri.isHierarchical()) {
                for (String key : new String[]{"ssid", "ssnum", "ssId"}) {
                    String v = uri.getQueryParameter(key);
                    if (!StringUtils3.isEmpty(v)) return v;
                }
            }
            String last = uri.getLastPathSegment();
            if (last == null) last = url.trim();
            int dot = last.lastIndexOf('.');
            return dot > 0 ? last.substring(0, dot) : last;
        } catch (Exception e) {
            return url;
        }
    }
}
